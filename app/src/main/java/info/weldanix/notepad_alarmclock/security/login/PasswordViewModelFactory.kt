/*
 * Supplies the password screen's view model through ViewModelProvider, with a SecurityManager on
 * the application context, one fixed biometric prompt description and an executor that runs
 * callbacks on the main thread.
 */
package info.weldanix.notepad_alarmclock.security.login

import androidx.activity.ComponentActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.notepad.core.security.SecurityManager

/** Builds PasswordActivityViewModel with its biometric check, prompt, main executor and context. */
class PasswordViewModelFactory(private val activity: ComponentActivity) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because create returns PasswordActivityViewModel whatever modelClass
     * asks for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = PasswordActivityViewModel(
        SecurityManager(activity.applicationContext),
        BiometricPrompt.PromptInfo.Builder().setTitle("Enter in notepad").setNegativeButtonText("use password").build(),
        ContextCompat.getMainExecutor(activity), activity.applicationContext) as T
}
