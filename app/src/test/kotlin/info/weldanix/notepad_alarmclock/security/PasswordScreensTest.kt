/*
 * Covers the PIN and password screens: both lock screens that check the stored PIN, the dialog
 * that sets a new PIN, and the dialog that unlocks a password-protected folder. Input is simulated
 * by clicking keypad views or by setting EditText text, since the dialogs react as text changes.
 * Outcomes are read from SecurityState, toasts, field errors, and callbacks registered on the
 * dialog or through RootController.
 */
package info.weldanix.notepad_alarmclock.security

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import info.weldanix.notepad_alarmclock.ExitActivity
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.security.unlock.UnlockFolderDialog
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState
import info.weldanix.notepad_alarmclock.view.dialogs.PasswordOnEnterDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import info.weldanix.notepad_alarmclock.security.login.PasswordActivity as LoginScreen
import info.weldanix.notepad_alarmclock.view.PasswordActivity as ViewScreen

@RunWith(RobolectricTestRunner::class)
class PasswordScreensTest {

    /**
     * Clicks each view by id in the order given, which is how digits are entered on the keypad.
     */
    private fun <T : Activity> T.tap(vararg ids: Int) = ids.forEach { findViewById<TextView>(it).performClick() }

    @Test
    fun bothLockScreensUnlockOnlyWithTheStoredPin() {
        AppSettings.put(AppSettings.PASSWORD, "1234")
        // Both lock screens must act the same, so each round locks again and builds a fresh
        // activity.
        for (screen in listOf(LoginScreen::class.java, ViewScreen::class.java)) {
            SecurityState.locked = true
            val activity = Robolectric.buildActivity(screen).setup().get()
            val mask = activity.findViewById<TextView>(R.id.passwordTv)
            val toasts = ShadowToast.shownToastCount()
            // Four wrong digits produce one toast and clear the entry.
            activity.tap(R.id.number_1_tv, R.id.number_2_tv, R.id.number_3_tv, R.id.number_5_tv)
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast())
            assertEquals("", mask.text.toString())
            // Each digit shows as "* ". After "1" and "2" the mask is "* * ", and clear removes
            // the last digit, leaving only "1".
            activity.tap(R.id.number_1_tv, R.id.number_2_tv, R.id.clear_pwd_tv)
            assertEquals("* ", mask.text.toString())
            // Back does not leave the lock screen; the exit button starts ExitActivity and the
            // screen stays open and locked.
            activity.onBackPressed()
            activity.tap(R.id.exit_tv)
            assertEquals(ExitActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertFalse(activity.isFinishing)
            assertTrue(SecurityState.locked)
            // These digits follow the "1" still entered, making "1234", which unlocks and finishes
            // the screen.
            activity.tap(R.id.number_2_tv, R.id.number_3_tv, R.id.number_4_tv)
            assertFalse(SecurityState.locked)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun setPinDialogHandsOutThePinOnlyWhenBothEntriesMatch() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val pins = mutableListOf<Int>()
        // The callback receives the PIN as an Int, so "0000" arrives as 0.
        val fragment = PasswordOnEnterDialog.getInstance { pins.add(it) }
        fragment.show(activity.supportFragmentManager, "pin")
        ShadowLooper.idleMainLooper()
        // the system makes the dialog anew after the process was killed
        val saved = Bundle().also { controller.pause().stop().saveInstanceState(it).restart().start().resume() }
        // A new activity restored from the saved bundle finds the dialog again under its tag.
        assertNotNull(Robolectric.buildActivity(AppCompatActivity::class.java).setup(saved).get().supportFragmentManager.findFragmentByTag("pin"))
        val dialog = fragment.requireDialog()
        val input = dialog.findViewById<EditText>(R.id.enter_pwd_et)
        val title = dialog.findViewById<TextView>(R.id.title_dialog_tv)
        // Four digits complete the first entry, and the title asks for confirmation without any
        // button press.
        input.setText("1234")
        assertEquals("Confirm password", title.text.toString())
        // A mismatch shows a toast, starts over from the first entry and delivers nothing.
        input.setText("5678")
        assertEquals("Passwords do not match, try again", ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.enter_your_pwd), title.text.toString())
        assertEquals(emptyList<Int>(), pins)
        // Two equal entries deliver the PIN and dismiss the dialog.
        input.setText("0000")
        input.setText("0000")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(0), pins)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun unlockDialogOpensTheFolderOnlyWithItsPassword() {
        val folder = File(title = "secret", role = FileKt.FOLDER, password = "pw")
        AlarmRepository.saveFile(folder)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<Any>()
        RootController.initialize(activity) { results.add(it) }
        val action = OpenFolderAction(folder)
        val fragment = UnlockFolderDialog.newInstance(folder.id, action, 2)
        fragment.show(activity.supportFragmentManager, "unlock folder")
        ShadowLooper.idleMainLooper()
        val dialog = fragment.requireDialog() as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.unlock_password_et)!!
        // A wrong password leaves the folder locked and shows an error on the field, with the
        // dialog still open.
        input.setText("wrong")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(SecurityState.isFolderUnlocked(folder.id))
        assertEquals("Incorrect password", input.error.toString())
        // The right password unlocks the folder and passes the given action to the RootController
        // callback exactly once.
        input.setText("pw")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(SecurityState.isFolderUnlocked(folder.id))
        assertEquals(listOf<Any>(action), results)
    }
}
