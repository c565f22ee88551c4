/*
 * Exercises RootActivity end to end through its views: theme choice and lock on start, opening
 * folders, notes, lists and locked folders, the floating create buttons, search, sort and layout
 * settings, file actions with the recycle bin, moving files, and the drawer. Helpers seed the
 * repository with save(), build the activity with start() into the shared field a, and press views
 * with click(), which idles the main looper after every press so dialogs and list updates land
 * first. row() waits for the files adapter to contain a title before returning its laid-out item
 * view. Dialog helpers always act on the most recently shown AlertDialog.
 */
package info.weldanix.notepad_alarmclock.root

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.billing.BillingActivity
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.security.login.PasswordActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RootActivityTest {
    /**
     * Prefix of the intent extra keys the screens exchange, completed below with NOTE_ID or
     * LIST_ID.
     */
    private val x = "info.weldanix.notepad.storage."
    /**
     * Set by start() and read by every view helper, so start() must run before any of them.
     */
    private lateinit var a: RootActivity
    private fun <T : View> v(id: Int): T = a.findViewById(id)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun click(v: View) = v.performClick().also { idle() }
    private fun c(id: Int) = click(v(id))
    /**
     * By default this marks the theme as already chosen, so the theme dialog stays away. Passing
     * false leaves the flag as it is, so the chooser shows on a fresh install.
     */
    private fun start(chosen: Boolean = true) = Robolectric.buildActivity(RootActivity::class.java).also {
        if (chosen) AppSettings.put(AppSettings.WAS_CHOOSE_THEME, true)
        a = it.setup().get()
        idle()
    }
    /**
     * dateLastChange is the negated creation date, so "b" (date 2) and "a" (date 1) get last
     * changes of -2 and -1. This makes sorting by creation and sorting by edit give opposite
     * orders.
     */
    private fun save(title: String, parent: Long = FileKt.ROOT, role: Int = FileKt.NOTE, pwd: String = "", content: String = "", date: Long = 0) =
        File(title = title, parent = parent, role = role, password = pwd, content = content, dateCreate = date, dateLastChange = -date)
            .also { AlarmRepository.saveFile(it) }
    /**
     * Titles of the files the view model currently lists, in display order.
     */
    private fun shown() = a.viewModel.files.value!!.map { it.title }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * With an id, it first types text into that field of the latest dialog, then presses the
     * positive button. With the default 0, it only confirms.
     */
    private fun ok(id: Int = 0, text: String = "") {
        if (id != 0) dialog().findViewById<EditText>(id)!!.setText(text)
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
    }
    /**
     * Long-pressing a row opens the file's action dialog, and i is the position of the chosen item
     * in that dialog's list.
     */
    private fun action(title: String, i: Int) {
        row(title).performLongClick()
        idle()
        dialog().listView.performItemClick(null, i, 0)
        idle()
    }
    /**
     * Pops the next activity started for a result, so each call sees a new launch.
     */
    private fun started() = shadowOf(a).nextStartedActivityForResult
    /** [title]'s row in the files list (or [rv]) once its adapter has it. */
    private fun row(title: String, rv: RecyclerView = a.getFilesFragment()!!.view as RecyclerView): View {
        // Stays -1 if the title never appears, which makes the view holder lookup below fail with
        // a null assertion.
        var i = -1
        // ListAdapter diffs new lists off the main thread, so the loop idles and sleeps up to 300
        // times, about three seconds, until the title is in currentList.
        for (t in 1..300) {
            idle()
            i = (rv.adapter as FileGridAdapter).currentList.indexOfFirst { it.title == title }
            if (i >= 0) break
            Thread.sleep(10)
        }
        // Measuring and laying out the RecyclerView creates the view holders that
        // findViewHolderForAdapterPosition needs.
        rv.measure(1000, 1000)
        rv.layout(0, 0, 1000, 1000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun startsOnRootFilesWithThemeChooserInTheChosenThemeAndLockScreen() {
        save("Shopping")
        save("Box", role = FileKt.FOLDER)
        start(chosen = false)
        // The root listing includes the "Recycle bin" entry next to the saved folder and note.
        assertEquals(listOf("Box", "Recycle bin", "Shopping"), shown())
        assertTrue(a.supportFragmentManager.findFragmentByTag("ThemeChooseDialog") != null)
        assertEquals(null, shadowOf(a).nextStartedActivity)
        // Picking the second theme in the chooser; the restart below checks that colorSurface then
        // resolves to the dark surface color.
        dialog().listView.performItemClick(null, 1, 0)
        AppSettings.put(AppSettings.PASSWORD, "1234")
        SecurityState.locked = true
        // The stored PIN together with the locked flag makes the new activity open the password
        // screen at once.
        start()
        val surface = TypedValue().also { a.theme.resolveAttribute(R.attr.colorSurface, it, true) }.data
        assertEquals(a.getColor(R.color.surfaceDark), surface)
        assertEquals(PasswordActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun opensFoldersNotesListsAndLockedOnesAndResultSchedulesAlarms() {
        val box = save("Box", role = FileKt.FOLDER)
        val note = save("Inside", box.id)
        val list = save("Todo", box.id, FileKt.LIST)
        save("Hidden", save("Secret", role = FileKt.FOLDER, pwd = "pw").id)
        start()
        // Opening a folder replaces the listing with that folder's children.
        click(row("Box"))
        assertEquals(listOf("Inside", "Todo"), shown())
        click(row("Inside"))
        val opened = started()
        // Notes open for a result with this request code, which the receiveResult call below sends
        // back.
        assertEquals(436, opened.requestCode)
        assertEquals(NoteActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(note.id, opened.intent.getLongExtra(x + "NOTE_ID", 0))
        click(row("Todo"))
        assertEquals(list.id, started().intent.getLongExtra(x + "LIST_ID", 0))

        // The alarm goes straight into the database one hour ahead, so nothing is scheduled until
        // the activity handles the note's result.
        AlarmRepository.database.alarmDao.insert(Alarm(noteId = note.id, position = 0, date = Date(System.currentTimeMillis() + 3600_000)))
        val alarms = shadowOf(a.getSystemService(AlarmManager::class.java))
        assertEquals(0, alarms.scheduledAlarms.size)
        // A result carrying the note's id makes the activity schedule that note's stored alarms,
        // taking the count from 0 to 1.
        shadowOf(a).receiveResult(opened.intent, 436, Intent().putExtra(x + "NOTE_ID", note.id))
        assertEquals(1, alarms.scheduledAlarms.size)

        a.onBackPressed()
        // A password-protected folder does not open on click: the current folder stays ROOT until
        // the unlock dialog accepts "pw".
        click(row("Secret"))
        assertEquals(FileKt.ROOT, a.viewModel.currentFolderId)
        ok(R.id.unlock_password_et, "pw")
        assertEquals(listOf("Hidden"), shown())
    }

    @Test
    fun fabCreatesNoteListFolder() {
        start()
        c(R.id.fab)
        // Pressing the main button expands the menu and shows the mini buttons.
        assertTrue(a.fabExpanded && v<View>(R.id.mini_fab3).isShown)
        c(R.id.mini_fab1)
        assertFalse(a.fabExpanded)
        // A new note or list is launched with id -1, and the menu collapses after the choice.
        assertEquals(-1L, started().intent.getLongExtra(x + "NOTE_ID", 0))
        c(R.id.fab)
        c(R.id.mini_fab2)
        assertEquals(-1L, started().intent.getLongExtra(x + "LIST_ID", 0))
        c(R.id.fab)
        c(R.id.mini_fab3)
        // The third mini button asks for a folder title in a dialog instead of starting an
        // activity.
        ok(R.id.file_title_et, "Work")
        assertEquals(listOf("Recycle bin", "Work"), shown())
    }

    @Test
    fun searchOpensAResult() {
        val note = save("Shopping", content = "milk")
        save("Work")
        start()
        c(R.id.search_cv)
        // The search matches note content without regard to case, so "MILK" finds "milk".
        v<EditText>(R.id.search_et).setText("MILK")
        click(row("Shopping", v(R.id.search_rv)))
        assertEquals(note.id, started().intent.getLongExtra(x + "NOTE_ID", 0))
        // Opening a result closes the search panel.
        assertFalse(v<View>(R.id.search_container).isShown)
    }

    @Test
    fun sortAndListStyleAreStoredAndApplied() {
        save("b", date = 2)
        save("a", date = 1)
        start()
        c(R.id.sort_iv)
        // Creation sort puts the newer "b" (2) before "a" (1).
        c(R.id.sort_by_create_cv)
        assertEquals(listOf("Recycle bin", "b", "a"), shown())
        // Edit sort compares -2 and -1, so "a" comes first.
        c(R.id.sort_by_edit_cv)
        assertEquals(listOf("Recycle bin", "a", "b"), shown())
        c(R.id.sort_by_alphabet_cv)
        c(R.id.column_4_recycler_cv)
        c(R.id.only_titles_ll)
        v<AppCompatSeekBar>(R.id.size_font_seekbar).progress = 20
        val files = a.getFilesFragment()!!
        assertTrue((files.view as RecyclerView).layoutManager is GridLayoutManager)
        // As stored here, alphabetical sort is mode 0 and the four-column grid is list mode 2. The
        // adapter takes the new title-only and font size values at once.
        assertEquals(listOf(true, 20f, 0, 2, true, 20), with(AppSettings) { listOf(files.adapter.onlyTitles, files.adapter.textSize, sortMode(), listMode(), onlyTitles(), fontSize()) })
        c(R.id.list_recycler_cv)
        assertFalse((files.view as RecyclerView).layoutManager is GridLayoutManager)
    }

    @Test
    fun fileActionsMoveDeleteAndRecycleBin() {
        val box = save("Box", role = FileKt.FOLDER)
        val (a1, a2, a3) = listOf("a1", "a2", "a3").map { save(it) }
        start()
        action("a1", 2)
        assertTrue(AlarmRepository.getFile(a1.id)!!.isFavorite)
        // Item 1 sets a password on the folder, and the assertion reads it back from the
        // repository.
        action("Box", 1)
        ok(R.id.file_password_et, "pw")
        assertEquals("pw", AlarmRepository.getFile(box.id)!!.password)
        // Item 3 opens the move-target folder list, where "Box" now needs its password before it
        // can be the target.
        action("a1", 3)
        click(row("Box", v(R.id.folders_rv)))
        ok(R.id.unlock_password_et, "pw")
        c(R.id.move_to_text_cv)
        assertEquals(box.id, AlarmRepository.getFile(a1.id)!!.parent)

        a.onBackPressed()
        action("a2", 0)
        click(row("a2"))
        click(row("a3"))
        // Deleting the checked files asks for confirmation and moves them into the recycle bin,
        // which also ends checked mode.
        c(R.id.delete_checked_files)
        ok()
        assertEquals(listOf(FileKt.RECYCLER, FileKt.RECYCLER), listOf(a2, a3).map { AlarmRepository.getFile(it.id)!!.parent })
        assertFalse(a.viewModel.state.value!!.checkedMode)
        // Clearing the bin after confirmation leaves its listing empty.
        click(row("Recycle bin"))
        c(R.id.clear_recycler_cv)
        ok()
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun aFolderMovedIntoItsOwnSubfolderStaysWhileTheOtherFilesMove() {
        val outer = save("Outer", role = FileKt.FOLDER)
        val inner = save("Inner", outer.id, FileKt.FOLDER)
        val note = save("n")
        start()
        action("Outer", 0)
        click(row("n"))
        c(R.id.move_checked_files)
        click(row("Outer", v(R.id.folders_rv)))
        click(row("Inner", v(R.id.folders_rv)))
        c(R.id.move_to_text_cv)
        // The folder cannot become a child of its own subfolder, so it stays at ROOT while the
        // note moves into "Inner".
        assertEquals(listOf(FileKt.ROOT, inner.id), listOf(outer, note).map { AlarmRepository.getFile(it.id)!!.parent })
    }

    @Test
    fun drawerVersionAndBuyPro() {
        val controller = start()
        c(R.id.hamb_cv)
        val drawer = v<DrawerLayout>(R.id.drawer_layout)
        // The drawer opens with an animation that only advances through computeScroll, so ten
        // steps of 100 ms are played by hand.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val nav = v<NavigationView>(R.id.nav_view)
        val version = nav.getHeaderView(0).findViewById<TextView>(R.id.header_version_tv)
        assertEquals("Free version", version.text)
        nav.menu.performIdentifierAction(R.id.nav_buy_pro, 0)
        assertEquals(BillingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Storing any purchase value and passing through pause and resume refreshes the header
        // text and hides the buy item.
        AppSettings.put(AppSettings.PRO_PURCHASE, "x")
        controller.pause().resume()
        assertFalse(nav.menu.findItem(R.id.nav_buy_pro).isVisible)
        assertEquals("Deluxe version", version.text)
    }
}
