/*
 * Asks BiometricManager, through HelperTools, whether a weak-class biometric can authenticate
 * here.
 */
package app.notepad.core.security

import android.content.Context
import androidx.biometric.BiometricManager
import info.weldanix.notepad_alarmclock.HelperTools

class SecurityManager(private val context: Context) {
    fun isBiometricAvailable() = HelperTools.checkBiometricStatus(BiometricManager.from(context))
}
