/*
 * Tests ListActivity under Robolectric, starting it with the extras used by the root screen and
 * widget and draining the main looper after each click so adapter and fragment updates land before
 * the asserts. The displayed order is read from the list adapter, while stored results are read
 * back from AlarmRepository after the screen is left. The cases cover building and sorting a new
 * list, removing an empty one, text export and import through a picker result, the submenu's bulk
 * actions and notification pin, folder moves and the item comparators.
 */
package info.weldanix.notepad_alarmclock.list

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.notepad.core.list.DecreasingOrderComparator
import app.notepad.core.list.IncreasingOrderComparator
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.row
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.ListItem
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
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

@RunWith(RobolectricTestRunner::class)
class ListActivityTest {

    /** Starts the screen as the root screen and the widget do. */
    private fun start(listId: Long? = null, parentId: Long = FileKt.ROOT): ActivityController<ListActivity> {
        // PARENT_ID is always set; LIST_ID is added only when given, so start() without it opens a
        // new list whose id the tests read from the view model.
        val intent = Intent(RuntimeEnvironment.getApplication(), ListActivity::class.java)
            .putExtra("info.weldanix.notepad.storage.PARENT_ID", parentId)
        listId?.let { intent.putExtra("info.weldanix.notepad.storage.LIST_ID", it) }
        // setup() runs create, start and resume; the extra idle lets work posted during them
        // finish.
        return Robolectric.buildActivity(ListActivity::class.java, intent).setup().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun Activity.v(id: Int): View = findViewById(id)

    /**
     * Reads the adapter's current list, which is the order after sorting.
     */
    private fun shown(a: ListActivity) = a.listAdapter.currentList.map { it.content }

    /**
     * The list file is saved first so it has an id for its items; each item's position is its
     * vararg index.
     */
    private fun storedList(vararg items: Pair<String, Boolean>) = File(title = "Groceries", role = FileKt.LIST).also { list ->
        AlarmRepository.saveFile(list)
        items.forEachIndexed { i, (text, checked) ->
            AlarmRepository.saveListItem(ListItem(content = text, isCheck = checked, position = i, listId = list.id))
        }
    }

    private fun answerPicker(a: Activity, uri: Uri) {
        // Takes the intent the activity last started for a result and answers it with RESULT_OK
        // and the Uri as data; this throws if nothing was started for a result.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    @Test
    fun newListGetsItemsCheckedSortedAndIsSavedOnLeaving() {
        val controller = start(parentId = 7L)
        val a = controller.get()
        val id = a.viewModel.listId
        click(a.v(R.id.add_item_to_bottom))
        click(a.v(R.id.add_item_to_bottom))
        // Two rows added at the bottom and one at the top give three empty rows, which the loop
        // below fills by on-screen index.
        click(a.v(R.id.add_item_to_top))
        listOf("bread", "apple", "milk").forEachIndexed { i, text ->
            row(a.items_rv(), i).findViewById<EditText>(R.id.item_text_et).setText(text)
            idle()
        }
        assertEquals(listOf("bread", "apple", "milk"), shown(a))
        click(a.v(R.id.submenu_sort_checked_items))
        // Checking row 0 ("bread") moves it to the end because checked-to-end sorting is on.
        click(row(a.items_rv(), 0).findViewById<CheckBox>(R.id.item_check_cb))
        assertEquals(listOf("apple", "milk", "bread"), shown(a))
        click(a.v(R.id.submenu_sorted_type_tv))
        click(a.v(R.id.submenu_sorted_type_tv))
        // After two taps on the sort type, the unchecked items are in descending order and the
        // checked one stays last.
        assertEquals(listOf("milk", "apple", "bread"), shown(a))

        // untitled with items: Back asks for a name first, then leaves
        a.onBackPressed()
        idle()
        // The naming dialog is the latest dialog shown, and its list_name_et takes the title.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.list_name_et)!!.setText("Shopping")
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        a.onBackPressed()
        assertTrue(a.isFinishing)
        controller.pause().stop().destroy()
        // Polls up to 100 times at 20 ms, about 2 s, until the stored change date moves past the
        // creation date, rather than assuming the save has landed when destroy returns.
        repeat(100) { if (AlarmRepository.getFile(id)!!.run { dateLastChange == dateCreate }) Thread.sleep(20) }

        val file = AlarmRepository.getFile(id)!!
        assertEquals(listOf("Shopping", 7L, FileKt.LIST), listOf(file.title, file.parent, file.role))
        assertTrue(file.dateLastChange > file.dateCreate)
        // Items are stored in their last displayed order, with their check states.
        assertEquals(listOf("apple" to false, "milk" to false, "bread" to true), AlarmRepository.getListItems(id).map { it.content to it.isCheck })
    }

    @Test
    fun emptyNewListIsKeptOnRotationAndDeletedOnLeaving() {
        val controller = start()
        val id = controller.get().viewModel.listId
        assertNotNull(AlarmRepository.getFile(id))
        // recreate() is the rotation case; the empty list made at start must survive it.
        controller.recreate()
        assertNotNull(AlarmRepository.getFile(id))
        // Calling finish() before destroy makes this a real leave, and only then is the empty list
        // deleted.
        controller.get().finish()
        controller.pause().stop().destroy()
        assertNull(AlarmRepository.getFile(id))
    }

    @Test
    fun existingListOpensWithItsItemsAndExportsThemForImport() {
        val a = start(storedList("milk" to false, "bread" to true).id).get()
        assertEquals(listOf("milk", "bread"), shown(a))
        val file = java.io.File(a.cacheDir, "list.txt")
        click(a.v(R.id.submenu_export_to_file))
        answerPicker(a, Uri.fromFile(file))
        // Each item is written as "[ ] " or "[x] " plus its text, with lines joined by newlines
        // and none after the last.
        assertEquals("[ ] milk\n[x] bread", file.readText())

        val b = start().get()
        click(b.v(R.id.submenu_import_from_file))
        answerPicker(b, Uri.fromFile(file))
        // Reading the same file into a new list restores the texts, their order and their check
        // states.
        assertEquals(listOf("milk" to false, "bread" to true),
            AlarmRepository.getListItems(b.viewModel.listId).map { it.content to it.isCheck })
    }

    @Test
    fun submenuChecksAndUnchecksAllAndPinsTheListToOpenOnATap() {
        val list = storedList("milk" to false, "bread" to true)
        val a = start(list.id).get()
        click(a.v(R.id.toolbar_submenu_open_cv))
        assertTrue(a.findViewById<Panel>(R.id.submenu).isOpened)
        // Check all closes the submenu panel and writes the states to storage right away.
        click(a.v(R.id.submenu_check_all))
        assertFalse(a.findViewById<Panel>(R.id.submenu).isOpened)
        assertEquals(listOf(true, true), AlarmRepository.getListItems(list.id).map { it.isCheck })
        click(a.v(R.id.submenu_uncheck_all))
        assertEquals(listOf(false, false), AlarmRepository.getListItems(list.id).map { it.isCheck })
        click(a.v(R.id.submenu_attach_to_notification))
        // single() fails unless exactly one notification is posted; the shadow's savedIntent is
        // the intent that a tap on it would launch.
        val tap = shadowOf(shadowOf(a.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent).savedIntent
        assertEquals(listOf(ListActivity::class.java.name, list.id), listOf(tap.component?.className, tap.getLongExtra("info.weldanix.notepad.storage.LIST_ID", -1)))
    }

    @Test
    fun movingToAnotherFolderChangesTheStoredParent() {
        val work = File(title = "Work", role = FileKt.FOLDER).also(AlarmRepository::saveFile)
        File(title = "Secret", role = FileKt.FOLDER, password = "1").also(AlarmRepository::saveFile)
        val list = storedList("milk" to false)
        val a = start(list.id).get()
        click(a.v(R.id.toolbar_folder_cv))
        assertTrue(a.findViewById<Panel>(R.id.container_change_folder).isOpened)
        val folders = a.findViewById<RecyclerView>(R.id.folders_rv)
        val titles = a.folderAdapter.currentList.map { it.title }
        // A folder with a password is not chosen on tap; an "unlock folder" fragment appears
        // instead.
        click(row(folders, titles.indexOf("Secret")))
        assertNotNull(a.supportFragmentManager.findFragmentByTag("unlock folder"))
        click(row(folders, titles.indexOf("Work")))
        assertEquals("Move to: Work", a.findViewById<TextView>(R.id.move_to_text_tv).text.toString())
        // Confirming the move label rewrites the stored parent and closes the folder panel.
        click(a.v(R.id.move_to_text_cv))
        assertEquals(work.id, AlarmRepository.getFile(list.id)!!.parent)
        assertFalse(a.findViewById<Panel>(R.id.container_change_folder).isOpened)
    }

    @Test
    fun sortOrders() {
        val apple = ListItem(content = "apple", isCheck = true, position = 2, listId = 1)
        val bread = ListItem(content = "Bread", position = 0, listId = 1)
        val cherry = ListItem(content = "cherry", isCheck = true, position = 1, listId = 1)
        val items = listOf(cherry, apple, bread)
        // Increasing order is not plain code-point order, since "Bread" sorts between "apple" and
        // "cherry"; decreasing is its reverse.
        assertEquals(listOf(apple, bread, cherry), items.sortedWith(IncreasingOrderComparator))
        assertEquals(listOf(cherry, bread, apple), items.sortedWith(DecreasingOrderComparator))
        // ListItemComparator orders by position: 0, 1, 2.
        assertEquals(listOf(bread, cherry, apple), items.sortedWith(ListActivity.ListItemComparator()))
        // The comparators read this setting each time they compare, so from here the unchecked
        // "Bread" comes first and the checked items keep their alphabetical order after it.
        AppSettings.put(AppSettings.CHECKED_ITEMS_TO_END, true)
        assertEquals(listOf(bread, apple, cherry), items.sortedWith(IncreasingOrderComparator))
        assertEquals(listOf(bread, cherry, apple), items.sortedWith(DecreasingOrderComparator))
    }

    private fun ListActivity.items_rv(): RecyclerView = findViewById(R.id.items_rv)
}
