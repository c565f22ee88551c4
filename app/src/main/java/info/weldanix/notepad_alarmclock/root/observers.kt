package info.weldanix.notepad_alarmclock.root

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction
import info.weldanix.notepad_alarmclock.common.utils.OpenListAction
import info.weldanix.notepad_alarmclock.common.utils.OpenNoteAction
import info.weldanix.notepad_alarmclock.common.utils.RootController
import kotlinx.android.synthetic.main.activity_root.*

/** An observer that hands each value to [action] on the root screen. */
open class RootObserver<T>(private val activity: RootActivity, private val action: RootActivity.(T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = activity.action(value)
}

class UiStateObserver(a: RootActivity) : RootObserver<RootUiState>(a, {
    clear_recycler_cv.visibility = if (it.recyclerMode) View.VISIBLE else View.GONE
})

class FoldersObserver(a: RootActivity) : RootObserver<List<File>>(a, { foldersAdapter.submitList(it) })

class SearchResultsObserver(a: RootActivity) : RootObserver<List<File>>(a, { searchAdapter.submitList(it) })

/** Carries out each event once (none again when the screen is recreated). */
class EventsObserver(a: RootActivity) : RootObserver<RootEvent?>(a, {
    if (it != null) viewModel.events.value = null
    when (it) {
        is RootEvent.OpenNote -> openNoteActivity(it.noteId)
        is RootEvent.OpenList -> openListActivity(it.listId)
        is RootEvent.EditFile -> fileDialog(this, R.string.edit, it.file) { title, password -> viewModel.updateFile(it.file, title, password) }
        null -> {}
    }
})

/** Select mode shows the move and delete cards; files chosen to move open the folder chooser. */
class RootStateHandler(a: RootActivity) : RootObserver<RootState>(a, {
    val checked = if (it.checkedMode) View.VISIBLE else View.GONE
    move_checked_files.visibility = checked
    delete_checked_files.visibility = checked
    if (it.movingIds.isEmpty()) {
        folder_changer_submenu_container.hide()
        container_change_folder.hide()
    } else {
        container_change_folder.open()
        folder_changer_submenu_container.open()
    }
})

/** Carries out what the unlock dialog and the files list deliver: open a folder, note or list; a long-pressed file's actions. */
class RootControllerListener(private val a: RootActivity) : RootController.Listener {
    override fun onResult(result: Any) {
        when (result) {
            is OpenFolderAction -> a.viewModel.openFolder(result.file)
            is OpenNoteAction -> a.openNoteActivity(result.noteId)
            is OpenListAction -> a.openListActivity(result.listId)
            is File -> a.showFileActionDialog(result)
        }
    }
}

/** Asks for a title (filled from [file]) and, for a folder, its password ("" for none). */
fun fileDialog(a: RootActivity, titleRes: Int, file: File?, onOk: (String, String) -> Unit) {
    val title = EditText(a).apply { id = R.id.file_title_et; setHint(R.string.note_title_hint); setText(file?.title) }
    val password = EditText(a).apply {
        id = R.id.file_password_et
        setHint(R.string.enter_your_pwd)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setText(file?.password)
        visibility = if (file?.role == FileKt.FOLDER) View.VISIBLE else View.GONE
    }
    val views = LinearLayout(a).apply { orientation = LinearLayout.VERTICAL; addView(title); addView(password) }
    AlertDialog.Builder(a).setTitle(titleRes).setView(views)
        .setPositiveButton(android.R.string.ok) { _, _ -> onOk(title.text.toString(), password.text.toString()) }
        .setNegativeButton(android.R.string.cancel, null).show()
}
