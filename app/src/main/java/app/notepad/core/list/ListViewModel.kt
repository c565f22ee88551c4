/*
 * Backs the checklist screen. Items and the list file are observed from the database by listId,
 * and edits are written through AlarmRepository. One-shot requests to the screen go out through
 * commands, events and notices. File import and export run through io, which sets loading and
 * turns any Exception into an error notice with a retry action.
 */
package app.notepad.core.list

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.notepad.core.notification.system.NotificationHelper
import app.notepad.core.viewmodel.list.UiNotice
import info.weldanix.notepad_alarmclock.App
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.ListItem
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import java.text.DateFormat
import java.util.Date

/** What the list screen shows besides its items: the text size of the items. */
data class ListState(val textSize: Int)

/** What the view model asks the list screen to do once. */
enum class ListCommand { IMPORT, EXPORT, FINISH, CLOSE_FOLDER_CHANGER }

/** The checklist screen's data: the list file (a new id for -1), its stored items, the folder picker and the notices. */
class ListViewModel(listId: Long) : ViewModel() {
    /**
     * -1 means a new list and takes a fresh id from File.newId(); the queries below use this
     * property, never the raw -1.
     */
    val listId = if (listId == -1L) File.newId() else listId
    val parentId = MutableLiveData<Long>()
    val items = AlarmRepository.database.listItemDao.observeItems(this.listId)
    /**
     * Holds null while no file row has this id; rename, saveList, deleteList, moveToBrowsedFolder
     * and attachToNotification then skip their file step, and about returns "".
     */
    val currentList = AlarmRepository.database.fileDao.observeFile(this.listId)
    val folders = MutableLiveData<List<File>>()
    /**
     * The folder shown in the folder picker; createFolder and moveToBrowsedFolder do nothing while
     * it is null.
     */
    var browsedFolder: File? = null
    val notices = MutableLiveData<UiNotice>()
    val events = MutableLiveData<Intent?>()
    val position = MutableLiveData<Int>()
    val loading = MutableLiveData(false)
    var actionResult = ""
    private val state = MutableLiveData(ListState(AppSettings.fontSize()))
    private val commands = MutableLiveData<ListCommand?>()

    fun observeState(owner: LifecycleOwner, observer: Observer<ListState>) = state.observe(owner, observer)

    /**
     * The command is cleared before the observer runs, so a screen that observes again after
     * recreation does not repeat it; the cleared null is skipped.
     */
    fun observeCommands(owner: LifecycleOwner, observer: Observer<ListCommand>) =
        commands.observe(owner) { it?.let { commands.value = null; observer.onChanged(it) } }

    private fun list() = items.value.orEmpty()

    private fun str(id: Int, vararg args: Any) = App.context.getString(id, *args)

    fun save(item: ListItem) = AlarmRepository.saveListItem(item)

    fun addItem(toTop: Boolean) {
        val positions = list().map { it.position }
        // Top goes one below the smallest position, bottom one above the largest. Positions 2, 5,
        // 7 give 1 or 8; an empty list gives 0 either way.
        save(ListItem(position = if (toTop) (positions.minOrNull() ?: 1) - 1 else (positions.maxOrNull() ?: -1) + 1, listId = listId))
        // The bottom index is the item count before the new one, which is the index the new item
        // takes at the end.
        position.value = if (toTop) 0 else list().size
    }

    /** Adds one item a line at the bottom; a line starting with "[x] " is a checked item. */
    fun addLines(lines: List<String>) {
        // Numbering continues from the largest position. With max 4, the lines "[x] eggs", "" and
        // "milk" add eggs at 5, checked, and milk at 6; the blank line is dropped.
        var last = list().maxOfOrNull { it.position } ?: 0
        lines.filter { it.isNotBlank() }.forEach {
            save(ListItem(content = it.removePrefix(CHECKED).removePrefix(UNCHECKED), isCheck = it.startsWith(CHECKED),
                position = ++last, listId = listId))
        }
    }

    /** With checked items to the end, a checked item moves behind the others in position order. */
    fun setChecked(item: ListItem, checked: Boolean) = save(item.copy(isCheck = checked).apply {
        // Only checking moves an item. With positions 1 to 3, checking the item at 1 gives it 4;
        // unchecking leaves its position alone.
        if (checked && AppSettings.isCheckedItemsToEnd()) position = (list().maxOfOrNull { it.position } ?: 0) + 1
    })

    fun checkAll(checked: Boolean) = list().forEach { save(it.copy(isCheck = checked)) }

    /**
     * Writes the same "[x] " / "[ ] " format that addLines reads, one item per line, in the order
     * of items.
     */
    fun text() = list().joinToString("\n") { (if (it.isCheck) CHECKED else UNCHECKED) + it.content }

    fun rename(name: String) = currentList.value?.let { AlarmRepository.saveFile(it.copy(title = name)) }

    fun saveList() {
        currentList.value?.let { AlarmRepository.saveFile(it.copy(dateLastChange = System.currentTimeMillis())) }
        notices.value = UiNotice.Info(str(R.string.list_saved))
    }

    fun deleteList() {
        currentList.value?.let { AlarmRepository.deleteFile(it) }
        AlarmRepository.database.listItemDao.deleteItems(listId)
        commands.value = ListCommand.FINISH
    }

    fun nextTextSize() {
        // Steps by 4 and wraps at 22 or more: 16 gives 20, 24, then 14, 18, 22, 14.
        state.value = ListState(state.value!!.textSize.let { if (it >= 22) 14 else it + 4 })
    }

    /**
     * The notification gets a copy whose simpleContent is the item text; the stored file is not
     * changed here.
     */
    fun attachToNotification() = currentList.value?.let { NotificationHelper.attachStick(it.copy(simpleContent = text())) }

    fun about(): String {
        val format = DateFormat.getDateTimeInstance()
        val file = currentList.value ?: return ""
        return str(R.string.about_list, format.format(Date(file.dateCreate)), format.format(Date(file.dateLastChange)),
            list().size, list().count { it.isCheck })
    }

    fun share() {
        events.value = Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, currentList.value?.title).putExtra(Intent.EXTRA_TEXT, text()), null)
    }

    /**
     * When no root file is stored, a File with the root id and folder role is browsed without
     * being saved.
     */
    fun openRoot() = openFolder(AlarmRepository.getFile(FileKt.ROOT) ?: File(id = FileKt.ROOT, role = FileKt.FOLDER))

    fun openFolder(file: File) {
        browsedFolder = file
        folders.value = AlarmRepository.getFiles(file.id).filter { it.role == FileKt.FOLDER }
    }

    fun createFolder(name: String) {
        val parent = browsedFolder ?: return
        AlarmRepository.saveFile(File(title = name, parent = parent.id, role = FileKt.FOLDER))
        openFolder(parent)
    }

    fun moveToBrowsedFolder() {
        val folder = browsedFolder ?: return
        currentList.value?.let { AlarmRepository.saveFile(it.copy(parent = folder.id)) }
        notices.value = UiNotice.Info(str(R.string.list_moved, folder.title.ifEmpty { ".." }))
        commands.value = ListCommand.CLOSE_FOLDER_CHANGER
    }

    fun handlePermission(result: Map<String, Pair<Boolean, Boolean>>) {
        if (result.values.any { !it.first }) notices.value = UiNotice.Info(str(R.string.permission_denied))
    }

    fun handleImportFromPath(uri: Uri, contentResolver: ContentResolver) = io(R.string.import_failed, ListCommand.IMPORT) {
        // A null stream makes !! throw, which io turns into the error notice; the whole file is
        // read into memory.
        val lines = contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readLines() }
        addLines(lines)
        notices.value = UiNotice.Info(str(R.string.list_imported, lines.count { it.isNotBlank() }))
    }

    fun handleExportDataToPath(uri: Uri, contentResolver: ContentResolver) = io(R.string.export_failed, ListCommand.EXPORT) {
        contentResolver.openOutputStream(uri)!!.bufferedWriter().use { it.write(text()) }
        notices.value = UiNotice.Info(str(R.string.list_exported))
    }

    /** Nothing on this screen opens the system settings, so nothing is redone on return. */
    fun handleResultFromSettingsStorage(result: ActivityResult) = Unit

    /** Runs a file read or write; a failure shows an error notice whose action asks for the file again. */
    private fun io(error: Int, retry: ListCommand, block: () -> Unit) {
        // loading goes back to false after a caught Exception as well, because the catch does not
        // rethrow.
        loading.value = true
        try {
            block()
        } catch (e: Exception) {
            // The notice action sets commands to retry, which CommandObserver turns back into the
            // import or export file picker.
            notices.value = UiNotice.Error(str(error), str(R.string.retry)) { commands.value = retry }
        }
        loading.value = false
    }

    private companion object {
        const val CHECKED = "[x] "
        const val UNCHECKED = "[ ] "
    }
}
