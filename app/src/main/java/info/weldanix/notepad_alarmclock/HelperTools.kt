package info.weldanix.notepad_alarmclock

import androidx.biometric.BiometricManager

object HelperTools {
    /** True when a biometric can be used to sign in. */
    fun checkBiometricStatus(manager: BiometricManager) =
        manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
}
