/*
 * Tests RootViewModel directly against AlarmRepository: folder listing in each sort mode,
 * favourites, moving, search, deletion through the recycle bin, and the FilesListFragment that
 * shows its files. The view model reads SORT_MODE from AppSettings on refresh(), so each test sets
 * preferences before it asks for a list. Results are read back from its LiveData values and from
 * the repository. The fragment test hands clicks to a callback registered through
 * RootController.initialize.
 */
package info.weldanix.notepad_alarmclock.root

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.OpenNoteAction
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RootViewModelTest {

    /**
     * Writes the same text to content and simpleContent, so both fields can be searched or shown.
     */
    private fun save(title: String, parent: Long, created: Long = 0, changed: Long = 0, role: Int = FileKt.NOTE, content: String = "") =
        File(title = title, parent = parent, role = role, content = content, simpleContent = content,
            dateCreate = created, dateLastChange = changed).also { AlarmRepository.saveFile(it) }

    @Test
    fun anOpenedFolderListsItsFilesInEachSortModeAndStoresFavouritesAndMoves() {
        val vm = RootViewModel()
        val folder = save("box", FileKt.ROOT, role = FileKt.FOLDER)
        val b = save("beta", folder.id, 300, 100)
        val a = save("Alpha", folder.id, 100, 200)
        val c = save("gamma", folder.id, 200, 300)
        vm.openFolder(folder)
        assertEquals(folder, vm.folder.value)
        // Titles "Alpha", "beta", "gamma" with created 100, 300, 200 and changed 200, 100, 300.
        // Mode 0 sorts by title without regard to case (a, b, c), mode 1 by newest creation (b
        // 300, c 200, a 100), mode 2 by newest change (c 300, a 200, b 100).
        for ((mode, order) in listOf(0 to listOf(a, b, c), 1 to listOf(b, c, a), 2 to listOf(c, a, b))) {
            AppSettings.put(AppSettings.SORT_MODE, mode)
            vm.refresh()
            assertEquals(order, vm.files.value)
        }
        // The loop leaves mode 2 in place, so the favourite b moves to the front and the rest keep
        // their change order: c (300), then a (200).
        vm.setFavorite(b)
        assertTrue(AlarmRepository.getFile(b.id)!!.isFavorite)
        assertEquals(listOf(b.id, c.id, a.id), vm.files.value!!.map { it.id })

        // changeParent only marks a for moving. After returning to ROOT the folder list offers
        // "box" as a target, and moveHere puts a in the folder now open.
        vm.changeParent(a)
        vm.openFolder(FileKt.ROOT)
        assertEquals(listOf(folder), vm.folders.value)
        vm.moveHere()
        assertEquals(FileKt.ROOT, AlarmRepository.getFile(a.id)!!.parent)
        // After the move the state is back to its default.
        assertEquals(RootState(), vm.state.value)
    }

    @Test
    fun searchFindsNotesAndListsByTitleAndContent() {
        val vm = RootViewModel()
        val shopping = save("Shopping", FileKt.ROOT, content = "milk")
        // Parent 5 does not have to exist, which shows that search covers every folder and not
        // only the open one.
        val work = save("Work", 5L, role = FileKt.LIST, content = "call the bank")
        // A folder whose title contains "milk" is left out, so search returns only notes and
        // lists.
        save("milk folder", FileKt.ROOT, role = FileKt.FOLDER)
        vm.search("shop")
        assertEquals(listOf(shopping), vm.searchResults.value)
        vm.search("BANK")
        assertEquals(listOf(work), vm.searchResults.value)
        vm.search("milk")
        assertEquals(listOf(shopping), vm.searchResults.value)
        // A query of only whitespace returns an empty list.
        vm.search(" ")
        assertEquals(emptyList<File>(), vm.searchResults.value)
    }

    @Test
    fun deletingMovesToTheRecycleBinAndDeletingThereRemoves() {
        val vm = RootViewModel()
        val note = save("note", FileKt.ROOT)
        val folder = save("box", FileKt.ROOT, role = FileKt.FOLDER)
        val inner = save("inner", folder.id)
        // The first delete moves files into the recycle bin and does not remove them.
        vm.deleteFiles(listOf(note.id, folder.id))
        assertEquals(FileKt.RECYCLER, AlarmRepository.getFile(note.id)!!.parent)
        vm.openFolder(FileKt.RECYCLER)
        assertTrue(vm.uiState.value!!.recyclerMode)
        assertEquals(setOf(note.id, folder.id), vm.files.value!!.map { it.id }.toSet())

        // Deleting while the bin is open removes the file for good.
        vm.deleteFiles(listOf(note.id))
        assertNull(AlarmRepository.getFile(note.id))
        // Emptying the bin also removes the files inside a binned folder, such as "inner".
        vm.clearRecycler()
        assertNull(AlarmRepository.getFile(inner.id))
        assertEquals(emptyList<File>(), vm.files.value)
    }

    @Test
    fun filesListShowsTheGridWithOnlyTitlesAndHandsClicksToTheScreen() {
        val note = save("a note", FileKt.ROOT, content = "text")
        // List mode 2 selects the grid, and ONLY_TITLES hides each item's content text.
        AppSettings.put(AppSettings.LIST_MODE, 2)
        AppSettings.put(AppSettings.ONLY_TITLES, true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<Any>()
        // Each click result passes through this callback in order: an OpenNoteAction for a plain
        // click, the File itself for a long click.
        RootController.initialize(activity) { results.add(it) }
        val fragment = FilesListFragment.newInstance(FileKt.ROOT) as FilesListFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val rv = fragment.view as RecyclerView
        rv.measure(1000, 1000)
        rv.layout(0, 0, 1000, 1000)
        assertTrue(rv.layoutManager is GridLayoutManager)
        // The note is the only saved file, so it sits at position 0.
        val item = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, item.findViewById<View>(R.id.file_content_tv).visibility)

        item.performClick()
        item.performLongClick()
        assertEquals(note.id, (results[0] as OpenNoteAction).noteId)
        assertEquals(note, results[1])
    }
}
