package app.notepad.core.note

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.savedstate.SavedStateRegistryOwner
import app.notepad.core.base.viewmodel.Notify
import app.notepad.core.dialogs.color.picker.ColorPickerDialog
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Audio
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.Image
import info.weldanix.notepad_alarmclock.common.model.Link
import info.weldanix.notepad_alarmclock.common.model.LinkKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import java.util.UUID

/** [text] as HTML for the rich editor: escaped, its line breaks as <br>. */
fun plainToHtml(text: String): String = TextUtils.htmlEncode(text).replace("\n", "<br>")

/** Whether the rich editor was left open (kept across recreation). */
data class NoteState(val editorOpened: Boolean = false)

/** The folder chooser: the note's folder (null for the top level) and the folders inside it. */
data class FolderState(val folder: File?, val folders: List<File>)

/** A colour for the rich editor's selection. */
sealed class NoteCommand(val color: Int) {
    class TextColor(color: Int) : NoteCommand(color)
    class BackgroundColor(color: Int) : NoteCommand(color)
}

/** What the screen is to open or start. */
sealed class NoteNavigation {
    class OpenImage(val url: String) : NoteNavigation()
    class TakePicture(val uri: Uri) : NoteNavigation()
    object RecordAudio : NoteNavigation()
    object OpenSettings : NoteNavigation()
}

/** LiveData for one-time events: a value set before an observer came (before a recreation) is not handed to it. */
class EventLiveData<T> : MutableLiveData<T>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        var skip = value != null
        super.observe(owner) { if (skip) skip = false else observer.onChanged(it) }
    }
}

/** The opened note with its attachments, and the note screen's operations on them, saved through AlarmRepository. */
class NoteViewModel(private val app: Application, private val handle: SavedStateHandle) : AndroidViewModel(app) {
    private val db get() = AlarmRepository.database
    private val noteId = MutableLiveData<Long>()
    private val state = MutableLiveData(NoteState(handle.get<Boolean>(EDITOR_OPENED) == true))
    private val subState = MutableLiveData<FolderState>()
    private val navigation = EventLiveData<NoteNavigation>()
    private val notifications = EventLiveData<Notify>()
    private var settingsPermission: String? = null

    val note = MutableLiveData<File?>()
    val images = noteId.switchMap { db.imageDao.observeImages(it) }
    val audios = noteId.switchMap { db.audioDao.observeAudios(it) }
    val linksToNote = noteId.switchMap { db.linkDao.observeLinks(it) }
    /** The note's alarms, shown as tags. */
    val tags = noteId.switchMap { id -> db.alarmDao.getAlarms().map { all -> all.filter { it.noteId == id } } }
    val editMode = MutableLiveData(false)
    val richMode = note.map { it?.isRichMode == true }
    val commands = MutableLiveData<NoteCommand>()
    var textColor = Color.BLACK
    var backgroundColor = Color.YELLOW
    var selectedImage: Image? = null
    var uriForTakePicture: Uri? = null

    init {
        handle.get<Long>(NOTE_ID)?.let { AlarmRepository.getFile(it) }?.let(::open)
    }

    fun observeState(owner: LifecycleOwner, observer: Observer<NoteState>) = state.observe(owner, observer)

    fun observeSubState(owner: LifecycleOwner, observer: Observer<FolderState>) = subState.observe(owner, observer)

    fun observeNavigation(owner: LifecycleOwner, observer: Observer<NoteNavigation>) = navigation.observe(owner, observer)

    fun observeNotifications(owner: LifecycleOwner, observer: Observer<Notify>) = notifications.observe(owner, observer)

    private fun open(file: File) {
        handle[NOTE_ID] = file.id
        note.value = file
        noteId.value = file.id
        showFolder(AlarmRepository.getFile(file.parent))
    }

    private fun showFolder(folder: File?) {
        val folders = AlarmRepository.getFiles(folder?.id ?: FileKt.ROOT).filter { it.role == FileKt.FOLDER }
        subState.value = FolderState(folder, folders)
    }

    /** A new note in [parentId], in rich mode when the setting says so, saved and opened for editing. */
    fun createNote(parentId: Long, text: String) {
        val rich = AppSettings.prefs.getBoolean(RICH_MODE, false)
        val file = File(parent = parentId, role = FileKt.NOTE, isRichMode = rich,
            content = if (rich) plainToHtml(text) else text)
        editMode.value = true
        open(file)
        saveNote()
    }

    /** A new note titled [name] with a web link to [content]. */
    fun createNoteWithLink(parentId: Long, name: String, content: String) {
        createNote(parentId, "")
        note.value!!.title = name
        saveNote()
        addLink(LinkKt.LINK_WEB, name, content)
    }

    /** Stores the note when it changed: its plain text is brought up to date and the change time set. */
    fun saveNote() {
        val file = note.value ?: return
        file.simpleContent = if (file.isRichMode) HtmlCompat.fromHtml(file.content, 0).toString().trim() else file.content
        if (AlarmRepository.getFile(file.id) == file) return
        file.dateLastChange = System.currentTimeMillis()
        AlarmRepository.saveFile(file)
    }

    fun saveHtmlContent(html: String?) {
        note.value?.content = html ?: ""
        saveNote()
    }

    fun setEditorOpened(opened: Boolean) {
        handle[EDITOR_OPENED] = opened
        state.value = NoteState(opened)
    }

    /** Moves the note into [folder]; the chooser then shows the folders inside it. */
    fun changeFolder(folder: File) {
        note.value?.parent = folder.id
        saveNote()
        showFolder(folder)
    }

    /** A link to another note or list, typed by what it links to. */
    fun addLinkTo(file: File) =
        addLink(if (file.role == FileKt.LIST) LinkKt.LINK_LIST else LinkKt.LINK_NOTE, file.title, idFileToLink = file.id)

    /** A link of [type] (LinkKt) after the note's other links. */
    fun addLink(type: Int, title: String, payload: String = "", idFileToLink: Long = 0L) {
        val id = note.value?.id ?: return
        db.linkDao.insert(Link(noteId = id, type = type, title = title, payload = payload,
            idFileToLink = idFileToLink, position = db.linkDao.getLinks(id).size))
    }

    fun handleImageClick(image: Image) {
        navigation.value = NoteNavigation.OpenImage(image.url)
    }

    /** Copies an image for the rich editor into the app's files and hands back its address. */
    fun importImage(uri: Uri, onDone: (path: String) -> Unit) = onDone(copyToFiles(uri, "images"))

    /** The picked images, copied into the app's files, after the note's other images. */
    fun handleResultFromGallery(uris: List<Uri>) {
        val id = note.value?.id ?: return
        val start = db.imageDao.getImages(id).size
        uris.forEachIndexed { i, uri -> db.imageDao.insert(Image(url = copyToFiles(uri, "images"), noteId = id, position = start + i)) }
    }

    fun handleTakePictureFromCamera() = handleResultFromGallery(listOfNotNull(uriForTakePicture))

    /** An audio file, copied into the app's files, at [position] (the number of audios shown before it). */
    fun handleResultAudio(uri: Uri, position: Int) {
        val id = note.value?.id ?: return
        db.audioDao.insert(Audio(UUID.randomUUID().toString(), copyToFiles(uri, "audio"), position, id))
    }

    /** The text of a text file becomes the note's content. */
    fun handleImportFromFile(uri: Uri) {
        val file = note.value ?: return
        val text = app.contentResolver.openInputStream(uri)!!.reader().use { it.readText() }
        file.content = if (file.isRichMode) plainToHtml(text) else text
        saveNote()
        note.value = file
        notifications.value = Notify.TextMessage(app.getString(R.string.note_imported))
    }

    /** Writes the note's plain text into the chosen document. */
    fun handleExportDataToPath(uri: Uri) {
        saveNote()
        val text = note.value?.simpleContent ?: return
        app.contentResolver.openOutputStream(uri)!!.writer().use { it.write(text) }
        notifications.value = Notify.TextMessage(app.getString(R.string.note_exported))
    }

    /** "text:#RRGGBB" or "background:#RRGGBB" from the colour picker: the colour is kept and applied to the editor. */
    fun handleColorPickerResult(result: String) {
        val color = Color.parseColor(result.substringAfter(':'))
        commands.value = if (result.startsWith(ColorPickerDialog.BACKGROUND)) {
            backgroundColor = color
            NoteCommand.BackgroundColor(color)
        } else {
            textColor = color
            NoteCommand.TextColor(color)
        }
    }

    /**
     * Answers a permission request (permission to granted / may ask again): granted, the camera or recorder
     * starts; refused, a message says why; refused for good, the message offers the app's settings.
     */
    fun handlePermission(result: Map<String, Pair<Boolean, Boolean>>) {
        val (permission, answer) = result.entries.firstOrNull { !it.value.first } ?: return result.keys.forEach(::startFor)
        notifications.value = if (answer.second) {
            Notify.TextMessage(app.getString(R.string.permission_needed))
        } else {
            settingsPermission = permission
            Notify.ErrorMessage(app.getString(R.string.permission_denied), app.getString(R.string.settings)) {
                navigation.value = NoteNavigation.OpenSettings
            }
        }
    }

    /** Back from the app's settings: what the permission was asked for starts once it is granted. */
    @Suppress("UNUSED_PARAMETER")
    fun handleResultFromSettingsStorage(result: ActivityResult) {
        val permission = settingsPermission ?: return
        if (ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED) startFor(permission)
    }

    private fun startFor(permission: String) {
        when (permission) {
            Manifest.permission.CAMERA -> {
                val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()) ?: return
                uriForTakePicture = uri
                navigation.value = NoteNavigation.TakePicture(uri)
            }
            Manifest.permission.RECORD_AUDIO -> navigation.value = NoteNavigation.RecordAudio
        }
    }

    /** A file:// address of a copy of [uri] under the app's files/[dir] (a file already there is not copied). */
    private fun copyToFiles(uri: Uri, dir: String): String {
        if (uri.scheme == "file" && uri.path!!.startsWith(app.filesDir.path)) return uri.toString()
        val target = java.io.File(java.io.File(app.filesDir, dir).apply { mkdirs() }, UUID.randomUUID().toString())
        app.contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(target).toString()
    }

    companion object {
        const val NOTE_ID = "info.weldanix.notepad.storage.NOTE_ID"
        const val RICH_MODE = "weldanix.notepad.IS_RICH_MODE"
        private const val EDITOR_OPENED = "EDITOR_OPENED"
    }
}

/** Builds the note screen's view model from the launch extras (NOTE_ID). */
class NoteViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?, private val activity: Activity) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        NoteViewModel(activity.application, handle) as T
}
