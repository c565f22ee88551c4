package info.weldanix.notepad_alarmclock.root

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import info.weldanix.notepad_alarmclock.App
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** The root screen's select mode, and the files chosen to move while the folder chooser is open. */
data class RootState(val checkedMode: Boolean = false, val movingIds: List<Long> = emptyList())

/** Whether the opened folder is the recycle bin (the screen then offers to empty it). */
data class RootUiState(val recyclerMode: Boolean)

/** What the root screen is asked to open: a note or list (-1 for a new one), or a file's edit dialog. */
sealed class RootEvent {
    class OpenNote(val noteId: Long) : RootEvent()
    class OpenList(val listId: Long) : RootEvent()
    class EditFile(val file: File) : RootEvent()
}

/** The root screen's folders and files (shared with its files list): opening, sorting, searching, moving, deleting. */
class RootViewModel : ViewModel() {
    val folderId = MutableLiveData(FileKt.ROOT)
    val currentFolderId: Long get() = folderId.value!!
    val folder = MutableLiveData<File?>()
    val files = MutableLiveData<List<File>>()
    val folders = MutableLiveData<List<File>>()
    val searchResults = MutableLiveData<List<File>>()
    val uiState = MutableLiveData<RootUiState>()
    val events = MutableLiveData<RootEvent>()
    val state = MutableLiveData(RootState())

    init {
        if (AlarmRepository.getFile(FileKt.RECYCLER) == null)
            AlarmRepository.saveFile(File(FileKt.RECYCLER, App.context.getString(R.string.recycler), role = FileKt.FOLDER))
        refresh()
    }

    fun observeState(owner: LifecycleOwner, observer: Observer<in RootState>) = state.observe(owner, observer)

    fun openFolder(id: Long) {
        folderId.value = id
        refresh()
    }

    fun openFolder(file: File) = openFolder(file.id)

    fun setCheckedMode(checked: Boolean) {
        state.value = state.value!!.copy(checkedMode = checked)
    }

    /** Rereads the opened folder: its files (favourites first, then by AppSettings.sortMode()) and the folders to move into. */
    fun refresh() {
        val id = currentFolderId
        folder.value = AlarmRepository.getFile(id)
        uiState.value = RootUiState(id == FileKt.RECYCLER)
        files.value = AlarmRepository.getFiles(id).sortedWith(order())
        folders.value = files.value!!.filter {
            it.role == FileKt.FOLDER && it.id != FileKt.RECYCLER && it.id !in state.value!!.movingIds
        }
    }

    private fun order() = compareByDescending<File> { it.isFavorite }.then(when (AppSettings.sortMode()) {
        1 -> compareByDescending<File> { it.dateCreate }
        2 -> compareByDescending<File> { it.dateLastChange }
        else -> compareBy<File, String>(String.CASE_INSENSITIVE_ORDER) { it.title }
    })

    /** Notes and lists whose title or content holds [text]. */
    fun search(text: String) {
        searchResults.value = if (text.isBlank()) emptyList()
        else AlarmRepository.database.fileDao.search("%$text%").sortedWith(order())
    }

    fun createNote() {
        events.value = RootEvent.OpenNote(-1L)
    }

    fun createList() {
        events.value = RootEvent.OpenList(-1L)
    }

    fun createFolder(title: String) {
        AlarmRepository.saveFile(File(title = title, parent = currentFolderId, role = FileKt.FOLDER))
        refresh()
    }

    fun editFile(file: File) {
        events.value = RootEvent.EditFile(file)
    }

    /** Stores what the edit dialog gave: the title and (for a folder) its password, "" for none. */
    fun updateFile(file: File, title: String, password: String = file.password) {
        AlarmRepository.saveFile(file.copy(title = title, password = password, dateLastChange = System.currentTimeMillis()))
        refresh()
    }

    fun setFavorite(file: File) {
        AlarmRepository.saveFile(file.copy(isFavorite = !file.isFavorite))
        refresh()
    }

    /** Chooses files to move; the screen shows the folder chooser until moveHere() or cancelMove(). */
    fun startMove(ids: List<Long>) {
        state.value = state.value!!.copy(movingIds = ids)
        refresh()
    }

    fun changeParent(file: File) = startMove(listOf(file.id))

    /** Moves the chosen files into the opened folder and leaves select mode; a folder that holds the opened one stays. */
    fun moveHere() {
        val openedPath = generateSequence(currentFolderId) { AlarmRepository.getFile(it)?.parent }.takeWhile { it > FileKt.ROOT }.toSet()
        state.value!!.movingIds.mapNotNull { AlarmRepository.getFile(it) }.filter { it.id != currentFolderId && it.id !in openedPath }
            .forEach { AlarmRepository.saveFile(it.copy(parent = currentFolderId)) }
        state.value = RootState()
        refresh()
    }

    fun cancelMove() = startMove(emptyList())

    /** Moves files to the recycle bin (folder 2); files already in it are deleted for good with what they hold. */
    fun deleteFiles(ids: List<Long>) {
        ids.filter { it > FileKt.RECYCLER }.mapNotNull { AlarmRepository.getFile(it) }.forEach {
            if (it.parent == FileKt.RECYCLER) deleteForGood(it)
            else AlarmRepository.saveFile(it.copy(parent = FileKt.RECYCLER))
        }
        refresh()
    }

    fun clearRecycler() {
        AlarmRepository.getFiles(FileKt.RECYCLER).forEach(::deleteForGood)
        refresh()
    }

    private fun deleteForGood(file: File) {
        AlarmRepository.getFiles(file.id).forEach(::deleteForGood)
        AlarmRepository.deleteFile(file)
    }
}
