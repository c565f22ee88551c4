/*
 * Shows a PIN keypad and, where HelperTools.checkBiometricStatus passes, a biometric button, and
 * lets the user past the lock only through one of them. Digit taps go through onClick into the
 * password buffer, and each change calls bindPassword. bindPassword redraws the star mask and
 * compares the buffer with AppSettings.password(). A match or a successful biometric prompt
 * finishes the activity and sets SecurityState.locked to false. A fourth wrong digit shows a toast
 * and empties the buffer; Exit closes the app.
 */
package info.weldanix.notepad_alarmclock.view

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import info.weldanix.notepad_alarmclock.ExitActivity
import info.weldanix.notepad_alarmclock.HelperTools
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.storage.SecurityState
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils

/**
 * Lock screen that clears SecurityState.locked once the stored PIN or a biometric check
 * succeeds.
 */
class PasswordActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the digits typed so far; onClick caps it at four, and the clear button removes the
     * last one.
     */
    val password = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(AlarmUtils.getThemeStyle(AppSettings.getThemeId()))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        setupViews()
    }

    private fun setupViews() {
        val biometricManager = BiometricManager.from(this)
        // Where this check fails, the biometric area is made INVISIBLE rather than GONE, so it
        // still takes up its space in the layout.
        if (HelperTools.checkBiometricStatus(biometricManager)) {
            findViewById<LinearLayout>(R.id.bio_container).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.biometric_auth_iv).setOnClickListener {
                val mainExecutor = ContextCompat.getMainExecutor(this)
                // The prompt is built anew on each tap and reports on the main thread; only
                // success changes state, while errors and failures are just logged.
                val biometricPrompt = BiometricPrompt(this, mainExecutor,
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            super.onAuthenticationError(errorCode, errString)
                            Log.wtf("SettingsActivity", "onAuthenticationError $errString")
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            super.onAuthenticationSucceeded(result)
                            // finish() does not stop this callback, so the lock flag is still
                            // cleared on the next line.
                            this@PasswordActivity.finish()
                            SecurityState.locked = false
                        }

                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            Log.wtf("SettingsActivity", "onAuthenticationFailed ")
                        }
                    })

                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Enter in notepad")
                    .setDescription("description")
                    .setNegativeButtonText("use password")
                    .build()

                // Availability is checked again at tap time; if it no longer passes, only a log
                // line is written and no prompt opens.
                if (HelperTools.checkBiometricStatus(biometricManager)) {
                    biometricPrompt.authenticate(promptInfo)
                } else {
                    Log.wtf("SettingsActivity", "sorry.. no biometric info")
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.bio_container).visibility = View.INVISIBLE
        }
        findViewById<TextView>(R.id.exit_tv).setOnClickListener { ExitActivity.exitApplication(this) }
        findViewById<TextView>(R.id.number_0_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_1_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_2_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_3_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_4_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_5_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_6_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_7_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_8_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.number_9_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.clear_pwd_tv).setOnClickListener {
            // Removes the last digit and redraws; on an empty buffer it returns without redrawing.
            password.length.let { nonNullLength ->
                if (nonNullLength == 0) return@setOnClickListener
                password.deleteCharAt(nonNullLength - 1)
                bindPassword()
            }
        }
    }

    private fun bindPassword() {
        val mask = StringBuilder()
        // Builds one star per digit, with a space after each one except the fourth: three digits
        // give "* * * " and four give "* * * *".
        password.forEachIndexed { index, _ ->
            mask.append("*").apply { if (index != 3) mask.append(" ") }
        }
        findViewById<TextView>(R.id.passwordTv).text = mask.toString()

        // The buffer is compared with the stored PIN at every length, not only once four digits
        // are in.
        if (password.toString() == AppSettings.password()) {
            finish()
            SecurityState.locked = false
        } else if (password.length == 4) {
            Toast.makeText(this, getString(R.string.pwd_incorrect), Toast.LENGTH_SHORT).show()
            password.clear()
            bindPassword()
        }
    }

    override fun onClick(v: View?) {
        // Taps after the fourth digit are ignored; a view id outside the ten digits leaves the
        // buffer unchanged but still redraws.
        if (password.length == 4) return
        when (v?.id) {
            R.id.number_0_tv -> password.append("0")
            R.id.number_1_tv -> password.append("1")
            R.id.number_2_tv -> password.append("2")
            R.id.number_3_tv -> password.append("3")
            R.id.number_4_tv -> password.append("4")
            R.id.number_5_tv -> password.append("5")
            R.id.number_6_tv -> password.append("6")
            R.id.number_7_tv -> password.append("7")
            R.id.number_8_tv -> password.append("8")
            R.id.number_9_tv -> password.append("9")
        }
        bindPassword()
    }

    // Back navigation is disabled while the notepad is locked
    override fun onBackPressed() {
    }
}
