package app.notepad.core.security.login

import android.view.View
import android.widget.Toast
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.Observer
import app.notepad.core.ui.common.Event
import info.weldanix.notepad_alarmclock.ExitActivity
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.security.login.PasswordActivity

/** The lock screen's state: biometrics usable, unlocked, and the star mask of the digits typed. */
data class PasswordState(val biometricAvailable: Boolean, val unlocked: Boolean, val mask: String) {
    companion object {
        /** Bits 1, 2 and 4 of [keep] keep the first, second and third field of [src]. */
        @JvmStatic
        fun copy(src: PasswordState, biometricAvailable: Boolean, unlocked: Boolean, mask: String?, keep: Int) = PasswordState(
            if (keep and 1 != 0) src.biometricAvailable else biometricAvailable,
            if (keep and 2 != 0) src.unlocked else unlocked,
            if (keep and 4 != 0) src.mask else mask!!)
    }
}

class BiometricClickListener(private val activity: PasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) = with(activity.viewModel) {
        BiometricPrompt(activity, executor, authCallback).authenticate(promptInfo)
    }
}

class ExitClickListener(private val activity: PasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) = ExitActivity.exitApplication(activity)
}

/** Removes the last digit typed. */
class ClearPasswordClickListener(private val activity: PasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) = with(activity.viewModel) {
        if (pinBuffer.isNotEmpty()) {
            pinBuffer.setLength(pinBuffer.length - 1)
            verifyPin()
        }
    }
}

class ErrorEventObserver(private val activity: PasswordActivity) : Observer<Event<String>> {
    override fun onChanged(event: Event<String>) = Toast.makeText(activity, event.content, Toast.LENGTH_SHORT).show()
}

/** Shows the mask and the biometric button, and leaves the screen once unlocked. */
class StateObserver(private val activity: PasswordActivity) : Observer<PasswordState> {
    override fun onChanged(state: PasswordState) {
        activity.findViewById<TextView>(R.id.passwordTv).text = state.mask
        activity.findViewById<View>(R.id.bio_container).visibility = if (state.biometricAvailable) View.VISIBLE else View.INVISIBLE
        if (state.unlocked) activity.finish()
    }
}
