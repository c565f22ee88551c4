/*
 * Runs NoteViewModel under Robolectric against the app's database through AlarmRepository. It
 * checks a note's save and reload, import from and export to a file, the order of image and audio
 * attachments, and links plus a move to another folder. Each view model is made through
 * NoteViewModelFactory on an activity of its own, so reloading by id reads the note from storage
 * rather than from the same instance. Files read and written live in the activity's cache
 * directory.
 */
package app.notepad.core.note

import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.notepad.core.base.viewmodel.Notify
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.LinkKt
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteViewModelTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /**
     * The default id -1 gives a view model with no stored note; its image, audio, link and tag
     * streams get no-op observers so that LiveData which updates only while active holds values
     * the test can read.
     */
    private fun viewModel(noteId: Long = -1L): NoteViewModel {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        return ViewModelProvider(owner, NoteViewModelFactory(owner, bundleOf(NoteViewModel.NOTE_ID to noteId), owner))[NoteViewModel::class.java]
            .apply { listOf(images, audios, linksToNote, tags).forEach { it.observe(owner) {} } }
    }

    /**
     * Writes text only when given, so cacheFile("out.txt") just names an empty target for export.
     */
    private fun cacheFile(name: String, text: String? = null) =
        java.io.File(activity.cacheDir, name).apply { text?.let { writeText(it) } }

    @Test
    fun createdNoteIsSavedAndReadBackAndImportedAndExported() {
        val vm = viewModel()
        vm.createNote(5L, "hello")
        vm.note.value!!.title = "greeting"
        vm.saveNote()
        // The reloaded note shows title greeting from the edit, content and simpleContent both
        // hello from createNote, and parent 5 from its folder argument.
        val read = viewModel(vm.note.value!!.id).note.value!!
        assertEquals(listOf("greeting", "hello", "hello", 5L), listOf(read.title, read.content, read.simpleContent, read.parent))

        var notify: Notify? = null
        vm.observeNotifications(activity) { notify = it }
        // Import replaces the stored note's content with the file's two lines, checked through the
        // repository rather than the view model.
        vm.handleImportFromFile(Uri.fromFile(cacheFile("in.txt", "line one\nline two")))
        assertEquals("line one\nline two", AlarmRepository.getFile(read.id)!!.content)
        val out = cacheFile("out.txt")
        // the host's file stream (Robolectric's ParcelFileDescriptor cannot close one on JDK 17)
        shadowOf(activity.application.contentResolver).registerOutputStream(Uri.fromFile(out), out.outputStream())
        vm.handleExportDataToPath(Uri.fromFile(out))
        assertEquals("line one\nline two", out.readText())
        // Export reports its outcome as a text message, caught by the observer registered before
        // the import.
        assert(notify is Notify.TextMessage)
    }

    @Test
    fun attachmentsAreListedByPosition() {
        val vm = viewModel()
        vm.createNote(FileKt.ROOT, "")
        // Two gallery images added in order get positions 0 and 1; reading each stored url as a
        // file path shows the copies hold A and B.
        vm.handleResultFromGallery(listOf(Uri.fromFile(cacheFile("a.png", "A")), Uri.fromFile(cacheFile("b.png", "B"))))
        vm.handleResultAudio(Uri.fromFile(cacheFile("c.3gp", "C")), 0)
        // Drains the main looper so any work posted there has run before images and audios are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val images = vm.images.value!!
        assertEquals(listOf(0, 1), images.map { it.position })
        assertEquals(listOf("A", "B"), images.map { java.io.File(Uri.parse(it.url).path!!).readText() })
        assertEquals("C", java.io.File(Uri.parse(vm.audios.value!!.single().url).path!!).readText())
    }

    @Test
    fun linksKeepTheirTypeAndTheNoteChangesFolder() {
        // Stores a list to link to, a folder to move into and a folder inside it that the folder
        // state must list.
        val list = File(title = "shopping", role = FileKt.LIST).also(AlarmRepository::saveFile)
        val folder = File(title = "work", role = FileKt.FOLDER).also(AlarmRepository::saveFile)
        val inner = File(title = "old", role = FileKt.FOLDER, parent = folder.id).also(AlarmRepository::saveFile)
        val vm = viewModel()
        vm.createNoteWithLink(FileKt.ROOT, "site", "https://example.org")
        vm.addLinkTo(list)
        val links = AlarmRepository.database.linkDao.getLinks(vm.note.value!!.id)
        // The web link keeps its address as payload and link target 0, while the list link has an
        // empty payload and points at the list's id.
        assertEquals(listOf(LinkKt.LINK_WEB, LinkKt.LINK_LIST), links.map { it.type })
        assertEquals(listOf("https://example.org" to 0L, "" to list.id), links.map { it.payload to it.idFileToLink })

        var state: FolderState? = null
        vm.observeSubState(activity) { state = it }
        // Moving the note updates its stored parent, and the folder state then holds the target
        // folder's subfolders, here only inner.
        vm.changeFolder(folder)
        assertEquals(folder.id, AlarmRepository.getFile(vm.note.value!!.id)!!.parent)
        assertEquals(listOf(inner), state!!.folders)
    }
}
