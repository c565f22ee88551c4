/*
 * Observer classes that pass each LiveData value from ListViewModel to the list screen, plus the
 * comparators used for text sorting. Command and event values are one-shot: commands arrive
 * already cleared, and EventObserver clears events itself.
 */
package app.notepad.core.list

import android.content.Intent
import androidx.lifecycle.Observer
import app.notepad.core.viewmodel.list.UiNotice
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.ListItem
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.list.ListActivity
import kotlinx.android.synthetic.main.activity_list.*

/** An observer that hands each value to [action] on the list screen. */
open class ListObserver<T>(private val activity: ListActivity, private val action: ListActivity.(T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = activity.action(value)
}

class ItemsObserver(a: ListActivity) : ListObserver<List<ListItem>>(a, { submitSortedItems(it) })

class CurrentListObserver(a: ListActivity) : ListObserver<File?>(a, { title = it?.title })

class FoldersObserver(a: ListActivity) : ListObserver<List<File>>(a, {
    folderAdapter.submitList(it)
    // The label names the browsed folder, with ".." for an empty title.
    move_to_text_tv.text = getString(R.string.move_note, viewModel.browsedFolder?.title.orEmpty().ifEmpty { ".." })
})

class StateObserver(a: ListActivity) : ListObserver<ListState>(a, {
    listAdapter.textSize = it.textSize.toFloat()
    // Every row's text size changes, so all rows are rebound.
    listAdapter.notifyDataSetChanged()
})

class CommandObserver(a: ListActivity) : ListObserver<ListCommand>(a, {
    when (it) {
        // Import and export retries replay the menu clicks, which also hide the submenu before
        // relaunching the picker.
        ListCommand.IMPORT -> ImportFromFileClickListener(this).onClick(null)
        ListCommand.EXPORT -> ExportToFileClickListener(this).onClick(null)
        ListCommand.FINISH -> finish()
        ListCommand.CLOSE_FOLDER_CHANGER -> CloseFolderChangerClickListener(this).onClick(null)
    }
})

class NoticeObserver(a: ListActivity) : ListObserver<UiNotice>(a, { showNotice(it) })

/** Starts the intent the view model made (a share chooser) once. */
class EventObserver(a: ListActivity) : ListObserver<Intent?>(a, {
    it?.let { intent ->
        viewModel.events.value = null
        startActivity(intent)
    }
})

class PositionObserver(a: ListActivity) : ListObserver<Int>(a, { items_rv.scrollToPosition(it) })

class LoadingObserver(a: ListActivity) : ListObserver<Boolean>(a, { items_rv.alpha = if (it) 0.5f else 1f })

/**
 * false sorts before true, so unchecked items come first; with the setting off this returns 0 and
 * the text decides.
 */
private fun checkedLast(a: ListItem, b: ListItem) = if (AppSettings.isCheckedItemsToEnd()) a.isCheck.compareTo(b.isCheck) else 0

/** Items by text A to Z (checked ones last when that setting is on). */
object IncreasingOrderComparator : Comparator<ListItem> {
    /**
     * Ties fall through to a case-insensitive text compare. With the setting on, checked "b", "A"
     * and "c" sort as A, c, b.
     */
    override fun compare(a: ListItem, b: ListItem) = checkedLast(a, b).takeIf { it != 0 } ?: a.content.compareTo(b.content, true)
}

/** Items by text Z to A (checked ones last when that setting is on). */
object DecreasingOrderComparator : Comparator<ListItem> {
    override fun compare(a: ListItem, b: ListItem) = checkedLast(a, b).takeIf { it != 0 } ?: b.content.compareTo(a.content, true)
}
