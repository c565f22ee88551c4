/*
 * Click and callback classes for the list screen. Most subclass ListClick, which runs a lambda
 * with the ListActivity as receiver, or MenuClick, which hides the submenu first. They call the
 * view model or open dialogs, pickers and the folder changer. ActivityEventCallback turns dialog
 * results into view model calls.
 */
package app.notepad.core.list

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.notepad.core.common.utils.ListDialogAction
import app.notepad.core.common.utils.ListNameCallback
import app.notepad.core.list.dialog.ListNameDialog
import app.notepad.core.viewmodel.list.UiNotice
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.ListItem
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.list.ListActivity
import kotlinx.android.synthetic.main.activity_list.*

/** A click on the list screen that runs [action] on the screen. */
open class ListClick(private val activity: ListActivity, private val action: ListActivity.() -> Unit) : View.OnClickListener {
    // The lambda runs with the activity as receiver, so subclasses reach its views and viewModel
    // directly.
    override fun onClick(v: View?) = activity.action()
}

/** A click on a submenu entry: the submenu closes, then [action] runs. */
open class MenuClick(activity: ListActivity, action: ListActivity.() -> Unit) : ListClick(activity, { submenu.hide(); action() })

class AddItemToTopClickListener(a: ListActivity) : ListClick(a, { viewModel.addItem(true) })

class AddItemToBottomClickListener(a: ListActivity) : ListClick(a, { viewModel.addItem(false) })

class VoiceInputClickListener(a: ListActivity) : ListClick(a, {
    // The first recognised phrase goes through addLines as a single line, so one starting with
    // "[x] " becomes a checked item and a blank one is dropped.
    activityResultRegistry.register("voice input", ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { viewModel.addLines(listOf(it)) }
    }.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
})

class CloseFolderChangerClickListener(a: ListActivity) : ListClick(a, {
    folder_changer_submenu_container.hide()
    container_change_folder.hide()
})

/**
 * Delegates to the close listener, so tapping the folder container closes the folder changer just
 * like the close button.
 */
class ChangeFolderContainerClickListener(a: ListActivity) : View.OnClickListener by CloseFolderChangerClickListener(a)

class ToolbarFolderClickListener(a: ListActivity) : ListClick(a, {
    // The submenu is hidden before the folder changer opens, and the picker starts at the root
    // folder.
    submenu.hide()
    container_change_folder.open()
    folder_changer_submenu_container.open()
    viewModel.openRoot()
})

class CreateFolderClickListener(a: ListActivity) : ListClick(a, {
    val input = EditText(this)
    // The text is passed as typed, so an empty name still creates a folder with an empty title.
    AlertDialog.Builder(this).setTitle(R.string.new_folder).setView(input)
        .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.createFolder(input.text.toString()) }
        .setNegativeButton(android.R.string.cancel, null).show()
})

class MoveToFolderClickListener(a: ListActivity) : ListClick(a, { viewModel.moveToBrowsedFolder() })

class ListIconClickListener(a: ListActivity) : ListClick(a, { onBackPressed() })

class SaveListClickListener(a: ListActivity) : ListClick(a, { viewModel.saveList() })

class OpenSubmenuClickListener(a: ListActivity) : ListClick(a, { submenu.open() })

class NameListClickListener(a: ListActivity) : MenuClick(a, {
    ListNameDialog.newInstance(viewModel.listId, ListNameCallback, 3).show(supportFragmentManager, "list name dialog")
})

class ImportFromFileClickListener(a: ListActivity) : MenuClick(a, { importFileLauncher.launch("text/*") })

class ExportToFileClickListener(a: ListActivity) : MenuClick(a, {
    // The file name is the list title plus .txt, e.g. "Groceries.txt"; a null or empty title uses
    // the list_file_name string.
    exportFileLauncher.launch(viewModel.currentList.value?.title.orEmpty().ifEmpty { getString(R.string.list_file_name) } + ".txt")
})

class DeleteListClickListener(a: ListActivity) : MenuClick(a, {
    // The adapter's edited item is cleared before the list and its items are deleted and the
    // screen finishes.
    listAdapter.editedItem = null
    viewModel.deleteList()
})

class CheckAllClickListener(a: ListActivity) : MenuClick(a, { viewModel.checkAll(true) })

class UncheckAllClickListener(a: ListActivity) : MenuClick(a, { viewModel.checkAll(false) })

class TextSizeClickListener(a: ListActivity) : ListClick(a, { viewModel.nextTextSize() })

class SortCheckedItemsClickListener(a: ListActivity) : ListClick(a, {
    // The comparators read this setting on every comparison, so the current items are re-sorted
    // right after it is flipped.
    val toEnd = !AppSettings.isCheckedItemsToEnd()
    AppSettings.put(AppSettings.CHECKED_ITEMS_TO_END, toEnd)
    submenu_sort_checked_items.text = getString(if (toEnd) R.string.cheked_items_to_end else R.string.checked_items_to_order)
    submitSortedItems(viewModel.items.value.orEmpty())
})

class SortTypeClickListener(a: ListActivity) : ListClick(a, {
    // Cycles 0, 1, 2, 0. The index picks the label: 0 ascending, 1 descending, 2 by position.
    val type = (AppSettings.getSortType() + 1) % 3
    AppSettings.put(AppSettings.SORT_TYPE, type)
    submenu_sorted_type_tv.text = getString(listOf(R.string.sort_by_inc_order, R.string.sort_by_dec_order, R.string.sort_by_position)[type])
    submitSortedItems(viewModel.items.value.orEmpty())
})

class AttachToNotificationClickListener(a: ListActivity) : MenuClick(a, { viewModel.attachToNotification() })

class AboutListClickListener(a: ListActivity) : MenuClick(a, {
    AlertDialog.Builder(this).setTitle(R.string.about_list_title).setMessage(viewModel.about()).setPositiveButton(android.R.string.ok, null).show()
})

class CopyToClipboardClickListener(a: ListActivity) : MenuClick(a, {
    // The clip is labelled with the list title, which may be null.
    getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(viewModel.currentList.value?.title, viewModel.text()))
    viewModel.notices.value = UiNotice.Info(getString(R.string.list_copied))
})

class ShareListClickListener(a: ListActivity) : MenuClick(a, { viewModel.share() })

/** The snackbar action of a notice; none for a null [action]. */
class NoticeActionListener(private val action: (() -> Unit)?) : View.OnClickListener {
    override fun onClick(v: View?) {
        action?.invoke()
    }
}

/** When the keyboard hides, no item keeps the cursor. */
class KeyboardVisibilityListener(private val a: ListActivity) : AlarmUtils.KeyboardListener {
    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        // Moving focus to the root container takes it from whichever item row was being edited.
        if (!visible) a.root_container.requestFocus()
    }
}

/** What the item rows report: a check or a typed text. */
class ListItemsCallback(private val a: ListActivity) {
    /**
     * Checking goes through setChecked, so the checked-items-to-end setting can move the item.
     */
    fun onChecked(item: ListItem, checked: Boolean) = a.viewModel.setChecked(item, checked)

    /**
     * The row passes the whole edited item, which is saved as given.
     */
    fun onTyped(item: ListItem) = a.viewModel.save(item)
}

/** Carries out what the dialogs deliver: an unlocked folder to open, the list's name, a chosen action. */
class ActivityEventCallback(private val a: ListActivity) : RootController.Listener {
    override fun onResult(result: Any) {
        // Results that match none of the three branches are ignored.
        when (result) {
            is OpenFolderAction -> a.viewModel.openFolder(result.file)
            is String -> a.viewModel.rename(result)
            // actionResult is split on line breaks, and each non-blank line becomes a new item at
            // the bottom.
            ListDialogAction.INSERT_INVOICE_RESULT_LIST_SPLITTING -> a.viewModel.addLines(a.viewModel.actionResult.lines())
        }
    }
}
