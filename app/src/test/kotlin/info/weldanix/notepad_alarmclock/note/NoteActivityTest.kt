/*
 * Tests NoteActivity under Robolectric. start() opens it in the root folder for a note id, or -1
 * for a new note, and can add share extras. Helpers click, pick a dialog entry by index or answer
 * a for-result request with a Uri, and each then drains the main looper. Results are read from
 * AlarmRepository and its DAOs, from shadows of the notification, alarm and clipboard services,
 * and from the fragment manager. The cases cover editing, the rich editor, attachments, links, the
 * alarm tab, submenu actions, folder moves and the order of Back.
 */
package info.weldanix.notepad_alarmclock.note

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.notepad.core.ui.link.LinkToNoteFragment
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.row
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.note.gallery.ImageViewActivity
import info.weldanix.notepad_alarmclock.richeditor.RichEditor
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.root.FileGridAdapter
import info.weldanix.notepad_alarmclock.view.custom.NoteRichEditor
import info.weldanix.notepad_alarmclock.view.custom.Panel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NoteActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the screen as the root screen does (PARENT_ID, NOTE_ID), or with [shared] extras. */
    private fun start(noteId: Long = -1L, shared: Intent.() -> Unit = {}): ActivityController<NoteActivity> {
        // PARENT_ID is always ROOT; the shared block adds action, type and extras after the ids
        // are set.
        val intent = Intent(app, NoteActivity::class.java).putExtra("info.weldanix.notepad.storage.PARENT_ID", FileKt.ROOT)
            .putExtra("info.weldanix.notepad.storage.NOTE_ID", noteId).apply(shared)
        return Robolectric.buildActivity(NoteActivity::class.java, intent).setup().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Clicks entry i in the list of the most recent AlertDialog.
     */
    private fun chooseInDialog(i: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, 0)
        idle()
    }

    private fun answer(a: Activity, uri: Uri) {
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /**
     * Writes the text into a cache file and returns its file Uri, which is used as the picked
     * content.
     */
    private fun cacheUri(name: String, text: String) = Uri.fromFile(java.io.File(app.cacheDir, name).apply { writeText(text) })

    /**
     * This is the id of the note held by the view model; !! throws if no note is loaded yet.
     */
    private val NoteActivity.id get() = viewModel.note.value!!.id

    @Test
    fun noteIsEditedWithUndoSavedAndABlankOneDeletedAlsoFromSharedText() {
        val c = start()
        val a = c.get()
        a.findViewById<EditText>(R.id.title_et).setText("Plan")
        a.findViewById<EditText>(R.id.simple_editor).setText("one")
        a.findViewById<EditText>(R.id.simple_editor).setText("two")
        // Undo takes the editor back from "two" to "one", and the pause alone must then store the
        // title and content.
        a.click(R.id.change_undo_cv)
        c.pause()
        assertEquals("Plan" to "one", AlarmRepository.getFile(a.id)!!.let { it.title to it.content })
        val blank = start()
        // A note left without a title or content is removed on destroy; its id is still read from
        // the view model afterwards.
        blank.pause().stop().destroy()
        assertNull(AlarmRepository.getFile(blank.get().id))

        val shared = start { setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Hi").putExtra(Intent.EXTRA_TEXT, "body") }
        // With ACTION_SEND, the subject and text become the content, joined by a newline.
        assertEquals("Hi\nbody", AlarmRepository.getFile(shared.get().id)!!.content)
        // With no action but with OUTER_DATA_TO_LINK set, the shared pair is stored as a link
        // record with a title and payload instead of as content.
        val link = start { setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Site").putExtra(Intent.EXTRA_TEXT, "https://a.org").putExtra("OUTER_DATA_TO_LINK", true) }.get()
        assertEquals("Site" to "https://a.org", AlarmRepository.database.linkDao.getLinks(link.id).single().run { title to payload })
    }

    @Test
    fun richEditorFormatsSavesItsHtmlAndCloses() {
        val a = start().get()
        a.click(R.id.submenu_on_off_rich_editor)
        a.click(R.id.editor_filter)
        val editor = a.findViewById<RichEditor>(R.id.editor)
        // The shadow WebView loads no page, so the test reports the editor page as finished itself
        // before using the format buttons.
        shadowOf(editor).webViewClient.onPageFinished(editor, "file:///android_asset/editor.html")
        a.click(R.id.action_bold)
        // Each format button is evaluated in the WebView as a javascript: URL.
        assertEquals("javascript:RE.setBold();", shadowOf(editor).lastEvaluatedJavascript)
        a.click(R.id.action_txt_color)
        chooseInDialog(1)
        assertTrue(shadowOf(editor).lastEvaluatedJavascript.contains("setTextColor"))
        // Sets the editor's HTML directly; saving stores it as the note content and closes the
        // rich editor panel.
        editor.html = "<b>bold</b>"
        a.click(R.id.save_content_editor_submenu)
        assertEquals("<b>bold</b>", AlarmRepository.getFile(a.id)!!.content)
        assertFalse(a.findViewById<NoteRichEditor>(R.id.container_rich_editor).isOpened)
    }

    @Test
    fun galleryImagesAndPickedAudioAreListedAndAnImageOpensAndKeepABlankNote() {
        val c = start()
        val a = c.get()
        a.click(R.id.bottom_bar_image_ll)
        // Entry 0 of the image dialog leads to a picker, which is answered with a small cache
        // file.
        chooseInDialog(0)
        answer(a, cacheUri("a.png", "A"))
        // the grid's list differ runs on a background thread
        repeat(300) { if (a.imagesAdapter.itemCount == 0) Thread.sleep(10).also { idle() } }
        row(a.findViewById(R.id.images_rv), 0).performClick()
        idle()
        assertEquals(ImageViewActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.click(R.id.audio_files_iv)
        answer(a, cacheUri("b.3gp", "B"))
        // One picked audio file adds one row to audio_list_ll.
        assertEquals(1, a.findViewById<ViewGroup>(R.id.audio_list_ll).childCount)
        c.pause().stop().destroy()
        // Unlike the blank note above, a note with attachments but no text survives destroy.
        assertNotNull(AlarmRepository.getFile(a.id))
    }

    @Test
    fun linksToAListAndTheWebAndTheAlarmTabThatBackCloses() {
        val list = File(title = "shopping", role = FileKt.LIST).also(AlarmRepository::saveFile)
        val a = start().get()
        a.click(R.id.bottom_bar_add_link)
        // Entry 2 opens the note-link picker fragment, which is looked up by its tag.
        chooseInDialog(2)
        val picker = a.supportFragmentManager.findFragmentByTag("weldanix.TAG_FRAGMENT_LINK_TO_NOTE") as LinkToNoteFragment
        val files = picker.requireView().findViewById<RecyclerView>(R.id.link_files_rv)
        // The row position comes from indexOf on the adapter's list, which relies on File
        // equality.
        row(files, (files.adapter as FileGridAdapter).currentList.indexOf(list)).performClick()
        idle()
        a.click(R.id.bottom_bar_add_link)
        // Entry 0 opens a dialog in which the address field is the first child of the custom
        // frame.
        chooseInDialog(0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText("example.org")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val links = a.findViewById<ViewGroup>(R.id.links_ll)
        assertEquals(listOf("shopping", "https://example.org"), (0 until links.childCount).map { (links.getChildAt(it) as TextView).text.toString() })
        links.getChildAt(0).performClick()
        // Tapping the list link starts an activity that carries the list's id under LIST_ID; 0 is
        // only the fallback.
        assertEquals(list.id, shadowOf(a).nextStartedActivity.getLongExtra("info.weldanix.notepad.storage.LIST_ID", 0))

        a.click(R.id.bottom_bar_alarm_ll)
        val alarm = a.supportFragmentManager.findFragmentByTag("weldanix.ALARM_CREATE_FRAGMENT")!!
        // The alarm fragment receives the note id as its noteId argument.
        assertEquals(a.id, alarm.requireArguments().getLong("noteId"))
        a.onBackPressed()
        assertEquals(listOf(null, false), listOf(a.supportFragmentManager.findFragmentByTag("weldanix.ALARM_CREATE_FRAGMENT"), a.isFinishing))
    }

    @Test
    fun submenuSharesExportsAttachesWithATapThatOpensItCopiesSwitchesRichModeAndDeletesWithItsAlarms() {
        val c = start()
        val a = c.get()
        val id = a.id
        a.findViewById<EditText>(R.id.simple_editor).setText("milk")
        a.click(R.id.submenu_share)
        // The started intent carries the ACTION_SEND intent inside EXTRA_INTENT, as a chooser
        // intent does.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "milk", share.action to share.getStringExtra(Intent.EXTRA_TEXT))
        a.click(R.id.submenu_export_to_file)
        val out = java.io.File(app.cacheDir, "out.txt")
        // The stream is registered before the picker is answered, so the stream the content
        // resolver opens for this Uri writes to out.txt when the export runs.
        shadowOf(app.contentResolver).registerOutputStream(Uri.fromFile(out), out.outputStream())
        answer(a, Uri.fromFile(out))
        assertEquals("milk", out.readText())
        a.click(R.id.submenu_attach_to_notification)
        val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent).savedIntent
        // A tap on the notification reopens this note in the root folder and marks the launch as
        // coming from the notification.
        assertEquals(listOf(NoteActivity::class.java.name, id, FileKt.ROOT, true), listOf(tap.component?.className,
            tap.getLongExtra("info.weldanix.notepad.storage.NOTE_ID", -1), tap.getLongExtra("info.weldanix.notepad.storage.PARENT_ID", -1),
            tap.getBooleanExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", false)))
        a.click(R.id.submenu_copy_to_buffer)
        assertEquals("milk", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        a.click(R.id.submenu_on_off_rich_editor)
        // The rich-mode switch is stored on the note at once.
        assertTrue(AlarmRepository.getFile(a.id)!!.isRichMode)
        // An alarm 86,400,000 ms (24 hours) ahead is saved, and saving it places one alarm in
        // AlarmManager.
        AlarmRepository.saveAlarm(Alarm(noteId = id, position = 0, date = Date(System.currentTimeMillis() + 86_400_000)))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(1, alarms.scheduledAlarms.size)
        a.click(R.id.submenu_delete_list)
        c.pause()
        assertTrue(a.isFinishing)
        assertNull(AlarmRepository.getFile(id))
        // Deleting the note also removes its alarm rows and the scheduled alarm.
        assertEquals(listOf(0, 0), listOf(AlarmRepository.database.alarmDao.getAlarmsForNote(id).size, alarms.scheduledAlarms.size))
    }

    @Test
    fun noteMovesToAFolderPickedInTheChooser() {
        val folder = File(title = "work", role = FileKt.FOLDER).also(AlarmRepository::saveFile)
        val a = start().get()
        a.click(R.id.toolbar_folder_cv)
        val folders = a.findViewById<RecyclerView>(R.id.folders_rv)
        row(folders, (folders.adapter as FileGridAdapter).currentList.indexOf(folder)).performClick()
        idle()
        // Tapping a folder in the chooser sets it as the note's parent right away, with no confirm
        // step.
        assertEquals(folder.id, AlarmRepository.getFile(a.id)!!.parent)
    }

    @Test
    fun backClosesTheInnermostLayerFirst() {
        val inner = File(title = "inner", role = FileKt.FOLDER).also(AlarmRepository::saveFile)
        val a = start().get()
        val panels = listOf(R.id.submenu, R.id.container_change_folder).map { a.findViewById<Panel>(it) }
        a.click(R.id.toolbar_folder_cv)
        a.click(R.id.toolbar_submenu_open_cv)
        a.click(R.id.submenu_on_off_rich_editor)
        // The submenu is opened again after the rich-mode toggle, so it is open when the Back
        // sequence starts.
        a.click(R.id.toolbar_submenu_open_cv)
        a.click(R.id.editor_filter)
        a.click(R.id.bottom_bar_add_link)
        chooseInDialog(2)
        val picker = a.supportFragmentManager.findFragmentByTag("weldanix.TAG_FRAGMENT_LINK_TO_NOTE") as LinkToNoteFragment
        // The picker is moved into the inner folder through its view model.
        picker.viewModel.openFolder(inner.id)
        val rich = a.findViewById<NoteRichEditor>(R.id.container_rich_editor)
        val states = mutableListOf<List<Any?>>()
        repeat(5) {
            a.onBackPressed()
            idle()
            // After each Back, this records the submenu, the folder panel, the picker's folder,
            // the rich editor and whether the activity is finishing.
            states += listOf(panels[0].isOpened, panels[1].isOpened, picker.viewModel.currentFolderId.value, rich.isOpened, a.isFinishing)
        }
        // Back closes the submenu, then the folder panel, then moves the picker out of the inner
        // folder to ROOT, then closes the rich editor, and only the fifth Back finishes the
        // activity.
        assertEquals(listOf(
            listOf(false, true, inner.id, true, false), listOf(false, false, inner.id, true, false), listOf(false, false, FileKt.ROOT, true, false),
            listOf(false, false, FileKt.ROOT, false, false), listOf(false, false, FileKt.ROOT, false, true)), states)
    }
}
