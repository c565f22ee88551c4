/*
 * Runs the quick-note flow under Robolectric from three sides: the foreground service that keeps
 * an ongoing notification, the FastNoteActivity editor, and the sticky-notification helper with
 * its detach service. Each test drives real framework objects through controllers and shadows,
 * then reads the results back from notification shadows or from AlarmRepository. The activity test
 * relies on the repository starting empty, because it counts every file under ROOT.
 */
package info.weldanix.notepad_alarmclock.note_fast

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.EditText
import app.notepad.core.notification.system.NotificationHelper
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.notification.notification_system.DetachStickService
import info.weldanix.notepad_alarmclock.notification.notification_system.FastNoteService
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class FastNoteTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun serviceKeepsTheOngoingFastNoteNotificationUntilStopped() {
        // The start id 1 is arbitrary, but the later stop command uses id 2 so that each start
        // looks like a separate delivery to the service.
        val controller = Robolectric.buildService(FastNoteService::class.java).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        assertEquals(app.getString(R.string.write_something), notification.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(ComponentName(app, FastNoteActivity::class.java), shadowOf(notification.contentIntent).savedIntent.component)
        // The service reads its command from this extra key, and this value makes it stop itself
        // and leave the foreground, which the next line checks.
        controller.withIntent(Intent().putExtra("info.weldanix.FAST_NOTE_COMMAND", "info.weldanix.STOP_SERVICE")).startCommand(0, 2)
        assertTrue(service.isStoppedBySelf && service.isForegroundStopped)
    }

    @Test
    fun fastNoteSavesTypedAndSpokenTextAndCancelLeavesWithoutSaving() {
        val controller = Robolectric.buildActivity(FastNoteActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.editor).setText("buy")
        // The permission is granted before the click, so the speech button goes straight to
        // recognition and no permission request is left pending.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        controller.get().findViewById<View>(R.id.speech_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        // Recreating the activity while recognition is running must not build a second recognizer,
        // which is why the same instance is expected afterwards.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(recognizer, ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        val activity = controller.get()
        // The recognized text " milk" is appended to the typed "buy", so the saved content becomes
        // "buy milk", leading space included.
        Shadow.extract<ShadowSpeechRecognizer>(recognizer).triggerOnResults(
            Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(" milk")) })
        activity.findViewById<View>(R.id.save_btn).performClick()
        assertTrue(activity.isFinishing)
        // Save both finishes the activity and stores the note under ROOT, so exactly one file is
        // expected there.
        assertEquals(listOf("buy milk"), AlarmRepository.getFiles(FileKt.ROOT).map { it.content })

        val other = Robolectric.buildActivity(FastNoteActivity::class.java).setup().get()
        other.findViewById<EditText>(R.id.editor).setText("draft")
        // Cancel finishes the activity without writing, so the count stays at the one file saved
        // above.
        other.findViewById<View>(R.id.cancel_btn).performClick()
        assertTrue(other.isFinishing)
        assertEquals(1, AlarmRepository.getFiles(FileKt.ROOT).size)
    }

    @Test
    fun attachedNoteShowsStickyNotificationUntilDetachStickServiceRemovesIt() {
        val note = File(title = "todo", simpleContent = "milk")
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        NotificationHelper.attachStick(note)
        // The notification id is the note's id truncated to Int, and the same key is used below to
        // check that the notification is gone.
        assertEquals("todo", manager.getNotification(note.id.toInt()).extras.getCharSequence(Notification.EXTRA_TITLE))
        val intent = Intent(app, DetachStickService::class.java).putExtra(NotificationHelper.FILE_ID, note.id)
        // onHandleIntent is called directly with the FILE_ID extra, so the detach runs
        // synchronously and no service scheduling is involved.
        Robolectric.buildService(DetachStickService::class.java, intent).create().get().onHandleIntent(intent)
        assertNull(manager.getNotification(note.id.toInt()))
    }
}
