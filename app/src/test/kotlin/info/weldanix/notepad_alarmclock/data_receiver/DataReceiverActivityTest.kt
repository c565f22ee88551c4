/*
 * Launches DataReceiverActivity with an ACTION_SEND text/plain intent and checks what it shows and
 * where it sends the shared data. Every click is followed by draining the main looper, so fragment
 * transactions and activity starts have run before the asserts. The cases cover plain text versus
 * a link, a new note through NoteActivity, and appending to an existing note through a chooser
 * fragment.
 */
package info.weldanix.notepad_alarmclock.data_receiver

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataReceiverActivityTest {
    private fun share(subject: String?, text: String?) = Robolectric.buildActivity(DataReceiverActivity::class.java,
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)).setup().get()

    /**
     * Returns six values: whether the text, link and actions containers are visible, then the text
     * of data_text, the link name and the link address, so index 3 is the plain text.
     */
    private fun DataReceiverActivity.shown() = listOf(R.id.data_text_container, R.id.data_link_container, R.id.actions_container)
        .map { findViewById<View>(it).visibility == View.VISIBLE } +
        listOf(R.id.data_text, R.id.link_name_tv, R.id.link_address_tv).map { findViewById<TextView>(it).text.toString() }

    /**
     * Drains the main looper after the click; the result is performClick's boolean.
     */
    private fun DataReceiverActivity.click(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun sharedTextAndLinkShowTheirViewsAndAMissingPartAddsNothing() {
        // Subject and text are joined exactly as given ("Hi" + " there"), and text that is not a
        // link hides the link and actions containers.
        assertEquals(listOf(true, false, false, "Hi there", "", ""), share("Hi", " there").shown())
        assertEquals(listOf(false, true, true, "", "Site", "https://a.org"), share("Site", "https://a.org").shown())
        // A null subject leaves just the text, and both null leave data_text empty.
        assertEquals(listOf("Call mom at 5", ""), listOf(share(null, "Call mom at 5"), share(null, null)).map { it.shown()[3] })
    }

    @Test
    fun newNoteStartsNoteActivityWithTheSharedLink() {
        val activity = share("Site", "https://a.org").apply { click(R.id.to_new_note) }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(listOf(NoteActivity::class.java.name, "text/plain", "Site", "https://a.org", true, true),
            listOf(started.component?.className, started.type, started.getStringExtra(Intent.EXTRA_SUBJECT),
                started.getStringExtra(Intent.EXTRA_TEXT), started.getBooleanExtra("OUTER_DATA_TO_LINK", false), activity.isFinishing))
    }

    @Test
    fun existingNoteGetsTheSharedTextAndBackClosesTheChooserFirst() {
        val note = File(title = "old", content = "a", simpleContent = "a").also(AlarmRepository::saveFile)
        listOf(File(FileKt.RECYCLER, "bin", role = FileKt.FOLDER), File(title = "deleted", parent = FileKt.RECYCLER)).forEach(AlarmRepository::saveFile)
        // Back on the open chooser must remove it without finishing the activity.
        val activity = share("Hi", "there").apply { click(R.id.old_note_cv); onBackPressed() }
        val chooser = { shadowOf(Looper.getMainLooper()).idle(); activity.supportFragmentManager.findFragmentById(R.id.container) }
        assertEquals(listOf(null, false), listOf(chooser(), activity.isFinishing))
        activity.click(R.id.old_note_cv)
        val list = chooser()!!.view as ListView
        // Only the live note is listed; the recycler folder and the note inside it are left out.
        assertEquals(1, list.count)
        list.performItemClick(null, 0, 0)
        // The subject and text are appended to the old content, each on its own line, and the
        // activity then finishes.
        assertEquals(listOf("a\nHi\nthere", true), listOf(AlarmRepository.getFile(note.id)!!.content, activity.isFinishing))
    }
}
