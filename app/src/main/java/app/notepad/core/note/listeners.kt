/*
 * Wires NoteActivity's views to the open note and NoteViewModel. Most listeners extend NoteClick,
 * which runs a lambda with the activity as receiver; MenuClick hides the submenu first. Listeners
 * that read simpleContent call saveNote() first, because saveNote rebuilds simpleContent from the
 * HTML of a rich note. After changing the note object in place, several listeners assign the same
 * object to viewModel.note again so that observers redraw.
 */
package app.notepad.core.note

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.modules.common.alarm.AlarmFragmentFactory
import app.notepad.core.base.viewmodel.Notify
import app.notepad.core.dialogs.color.picker.ColorPickerDialog
import app.notepad.core.note.undo.UndoListener
import app.notepad.core.notification.system.NotificationHelper
import app.notepad.core.ui.link.LinkToNoteFragment
import app.notepad.core.utils.ext.ImageAction
import com.google.android.gms.tasks.OnSuccessListener
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.LinkKt
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import kotlinx.android.synthetic.main.activity_note.*
import java.text.DateFormat
import java.util.Date

/**
 * Null before a note is opened and after it is deleted, so callers use safe calls.
 */
val NoteActivity.note get() = viewModel.note.value

/** Shows the alarm-create fragment over the note; Back and its save pop it. */
fun NoteActivity.showAlarm(fragment: Fragment) = supportFragmentManager.beginTransaction()
    .add(R.id.root_container, fragment, "weldanix.ALARM_CREATE_FRAGMENT").addToBackStack("weldanix.ALARM_CREATE_FRAGMENT").commit()

/** Opens the rich editor on the note's HTML. */
fun NoteActivity.openRichEditor() {
    // Without a note this returns before anything is shown, so the editor never opens empty.
    editor.html = note?.content ?: return
    // The reveal starts from the middle of the container.
    container_rich_editor.apply { isOpened = true; visibility = View.VISIBLE; revealX = width / 2f; revealY = height / 2f }
    editor_submenu_container.apply { isOpened = true; visibility = View.VISIBLE }
    action_container_cv.setVisibleState(false)
    // Kept in saved state, so the editor state survives recreation.
    viewModel.setEditorOpened(true)
}

/** A click on the note screen that runs [action] on the screen. */
open class NoteClick(private val a: NoteActivity, private val action: NoteActivity.() -> Unit) : View.OnClickListener {
    /**
     * The activity is the lambda's receiver, so actions reach its views and viewModel directly.
     */
    override fun onClick(v: View?) = a.action()
}

/** A click on a submenu entry: the submenu closes, then [action] runs. */
open class MenuClick(a: NoteActivity, action: NoteActivity.() -> Unit) : NoteClick(a, { submenu.hide(); action() })

/** A long click that runs [action] and is consumed. */
open class NoteLongClick(private val a: NoteActivity, private val action: NoteActivity.() -> Unit) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        a.action()
        // Returning true consumes the long press.
        return true
    }
}

/** Hands the typed text to [action]. */
open class NoteWatcher(private val a: NoteActivity, private val action: NoteActivity.(String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Every change hands over the whole text, not only the changed part.
     */
    override fun afterTextChanged(s: Editable) = a.action(s.toString())
}

/**
 * Only the object in memory changes; the title is stored by the next saveNote.
 */
class TitleChangeTextWatcher(a: NoteActivity) : NoteWatcher(a, { note?.title = it })

/**
 * Only plain notes take this text; a rich note's content comes from the rich editor's HTML.
 */
class SimpleEditorTextWatcher(a: NoteActivity) : NoteWatcher(a, { text -> note?.takeIf { !it.isRichMode }?.content = text })

class AudioTabClickListener(a: NoteActivity) : NoteClick(a, {
    // A shown container collapses; a hidden one is only made visible.
    if (audio_container.isVisible) audio_container.collapse() else audio_container.visibility = View.VISIBLE
})

class ImageTabClickListener(a: NoteActivity) : NoteClick(a, {
    // Item 0 picks images from the gallery; any other item asks for the camera permission first.
    AlertDialog.Builder(this).setItems(R.array.note_image_sources) { _, which ->
        if (which == 0) pickImagesLauncher.launch("image/*") else requestPermissionsLauncher.launch(arrayOf(Manifest.permission.CAMERA))
    }.show()
})

class AlarmTabClickListener(a: NoteActivity) : NoteClick(a, {
    showAlarm(AlarmFragmentFactory.newInstance(-1L, note?.id ?: noteId, 0, note?.title.orEmpty()))
})

class AddLinkClickListener(a: NoteActivity) : NoteClick(a, {
    AlertDialog.Builder(this).setItems(R.array.note_link_kinds) { _, which ->
        when (which) {
            0 -> {
                val input = EditText(this)
                AlertDialog.Builder(this).setTitle(R.string.note_web_address).setView(input).setPositiveButton(android.R.string.ok) { _, _ ->
                    val url = input.text.toString().let { if ("://" in it) it else "https://$it" }
                    viewModel.addLink(LinkKt.LINK_WEB, url, url)
                }.show()
            }
            // Item 1 goes to getCoordinate; any later item opens the link-to-note fragment over
            // the note.
            1 -> getCoordinate()
            else -> supportFragmentManager.beginTransaction()
                .add(R.id.root_container, LinkToNoteFragment(), "weldanix.TAG_FRAGMENT_LINK_TO_NOTE").commit()
        }
    }.show()
})

class AudioRecordClickListener(a: NoteActivity) : NoteClick(a, {
    // An exception from the recorder counts as not recording, so a new recording is requested
    // instead.
    if (runCatching { audioRecorder.isRecording }.getOrDefault(false)) {
        // stop() gives null when nothing was started. The position is the number of audio rows
        // already shown, so the new audio goes after them.
        audioRecorder.stop()?.let { viewModel.handleResultAudio(Uri.fromFile(it), audio_list_ll.childCount) }
        audio_record_iv.alpha = 1f
    } else requestPermissionsLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
})

class AudioFilesClickListener(a: NoteActivity) : NoteClick(a, { pickAudioLauncher.launch("audio/*") })

class VoiceInputClickListener(a: NoteActivity) : NoteClick(a, {
    // Only the first recognition result is used, and a missing result does nothing.
    activityResultRegistry.register("voice input", ActivityResultContracts.StartActivityForResult()) { result ->
        val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull() ?: return@register
        // A rich note gets the text appended to its HTML, saved and reassigned to redraw it. A
        // plain note gets it in the editor, whose watcher copies it into the content.
        note?.let { if (it.isRichMode) { viewModel.saveHtmlContent(it.content + text); viewModel.note.value = it } else simple_editor.append(text) }
    }.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
})

class ClearFormatClickListener(a: NoteActivity) : NoteClick(a, { editor.removeFormat() })

class TextColorClickListener(a: NoteActivity) : NoteClick(a, {
    // TEXT or BACKGROUND picks the mode. handleColorPickerResult tells the results apart by the
    // BACKGROUND prefix.
    ColorPickerDialog.newInstance(ColorPickerDialog.TEXT).show(supportFragmentManager, "color picker")
})

class BackgroundColorClickListener(a: NoteActivity) : NoteClick(a, {
    ColorPickerDialog.newInstance(ColorPickerDialog.BACKGROUND).show(supportFragmentManager, "color picker")
})

/** Applies the text colour chosen last again. */
class TextColorLongClickListener(a: NoteActivity) : NoteLongClick(a, { editor.setTextColor(viewModel.textColor) })

/** Applies the background colour chosen last again. */
class BackgroundColorLongClickListener(a: NoteActivity) : NoteLongClick(a, { editor.setTextBackgroundColor(viewModel.backgroundColor) })

class TimestampClickListener(a: NoteActivity) : NoteClick(a, {
    // Inserts the current date and time, in the locale's date-time format, into the rich editor as
    // HTML.
    editor.evaluateJavascript("javascript:RE.prepareInsert();RE.insertHTML('${DateFormat.getDateTimeInstance().format(Date())}');", null)
})

class InsertImageClickListener(a: NoteActivity) : NoteClick(a, { pickImageLauncher.launch("image/*") })

/** A long press on the rich note turns edit mode on and opens the editor. */
class EditorFilterLongClickListener(a: NoteActivity) : NoteLongClick(a, {
    // Edit mode goes on first, so later short clicks on the note also open the editor.
    viewModel.editMode.value = true
    openRichEditor()
})

/**
 * A short click opens the editor only while edit mode is on; a null mode counts as off.
 */
class EditorFilterClickListener(a: NoteActivity) : NoteClick(a, { if (viewModel.editMode.value == true) openRichEditor() })

class EditorContainerClickListener(a: NoteActivity) : NoteClick(a, { openRichEditor() })

class SaveEditorContentClickListener(a: NoteActivity) : NoteClick(a, {
    viewModel.saveHtmlContent(editor.html)
    // The note changed in place inside saveHtmlContent; assigning it again notifies observers.
    viewModel.note.value = note
    collapseEditors()
})

/** The undo button shows while the plain editor has focus. */
class SimpleEditorFocusListener(private val a: NoteActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // INVISIBLE keeps the button's space, so the layout does not shift.
        a.change_undo_cv.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
    }
}

class SimpleEditorClickListener(a: NoteActivity) : NoteClick(a, {
    submenu.hide()
    audio_container.collapse()
})

/** The undo button is dimmed while there is nothing to undo. */
class SimpleEditorUndoListener(private val a: NoteActivity) : UndoListener {
    override fun onUndoStateChanged(canUndo: Boolean) {
        // The button stays clickable, only dimmed to 0.4.
        a.change_undo_cv.alpha = if (canUndo) 1f else 0.4f
    }
}

class UndoChangeClickListener(a: NoteActivity) : NoteClick(a, { undoManager.undo() })

class FolderChooserClickListener(a: NoteActivity) : NoteClick(a, {
    folder_changer_submenu_container.hide()
    // Both the submenu and the folder container close.
    container_change_folder.hide()
})

/**
 * Delegates to FolderChooserClickListener, so closing acts just like choosing.
 */
class CloseFolderChangerClickListener(a: NoteActivity) : View.OnClickListener by FolderChooserClickListener(a)

/** A new folder inside the folder the chooser shows. */
class CreateFolderClickListener(a: NoteActivity) : NoteClick(a, {
    val input = EditText(this)
    AlertDialog.Builder(this).setTitle(R.string.new_folder).setView(input).setPositiveButton(android.R.string.ok) { _, _ ->
        val folder = File(title = input.text.toString(), role = FileKt.FOLDER, parent = (move_to_text_cv.tag as File?)?.id ?: FileKt.ROOT)
        AlarmRepository.saveFile(folder)
        foldersAdapter.submitList(foldersAdapter.currentList + folder)
    }.show()
})

/** Moves the note up to the folder around its folder (".."). */
class MoveToFolderClickListener(a: NoteActivity) : NoteClick(a, {
    (move_to_text_cv.tag as File?)?.let { viewModel.changeFolder(AlarmRepository.getFile(it.parent) ?: File(id = FileKt.ROOT, role = FileKt.FOLDER)) }
})

/**
 * A null mode counts as off, so the first click turns edit mode on.
 */
class EditModeClickListener(a: NoteActivity) : NoteClick(a, { viewModel.editMode.value = viewModel.editMode.value != true })

class IconListClickListener(a: NoteActivity) : NoteClick(a, { onBackPressed() })

class ToolbarFolderClickListener(a: NoteActivity) : NoteClick(a, {
    submenu.hide()
    container_change_folder.open()
    // The submenu hides before the folder chooser opens.
    folder_changer_submenu_container.open()
})

class SaveNoteClickListener(a: NoteActivity) : NoteClick(a, {
    viewModel.saveNote()
    // The message shows even when saveNote stored nothing because the note was unchanged.
    showNotify(Notify.TextMessage(getString(R.string.note_saved)))
})

class SubmenuOpenClickListener(a: NoteActivity) : NoteClick(a, { if (submenu.isOpened) submenu.hide() else submenu.open() })

class ShareClickListener(a: NoteActivity) : MenuClick(a, {
    // Saving first keeps the shared text equal to the latest content.
    viewModel.saveNote()
    note?.let {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, it.title).putExtra(Intent.EXTRA_TEXT, it.simpleContent), null))
    }
})

class ImportFromFileClickListener(a: NoteActivity) : MenuClick(a, { importFileLauncher.launch("text/*") })

class ExportToFileClickListener(a: NoteActivity) : MenuClick(a, {
    // An empty or missing title gives "note.txt"; "Shopping" gives "Shopping.txt".
    exportFileLauncher.launch(note?.title.orEmpty().ifEmpty { "note" } + ".txt")
})

class AttachToNotificationClickListener(a: NoteActivity) : MenuClick(a, {
    viewModel.saveNote()
    // Saved first, so the attached note carries its current text.
    note?.let(NotificationHelper::attachStick)
})

class AboutNoteClickListener(a: NoteActivity) : MenuClick(a, {
    viewModel.saveNote()
    note?.let {
        val format = DateFormat.getDateTimeInstance()
        // Splits on runs of whitespace and drops empty pieces: " a  b" gives ["", "a", "b"], which
        // counts 2. Empty text counts 0.
        val words = it.simpleContent.split(Regex("\\s+")).count(String::isNotEmpty)
        AlertDialog.Builder(this).setTitle(R.string.note_about).setPositiveButton(android.R.string.ok, null)
            .setMessage(getString(R.string.note_about_text, format.format(Date(it.dateCreate)), format.format(Date(it.dateLastChange)), words)).show()
    }
})

class FileSizeClickListener(a: NoteActivity) : MenuClick(a, {
    viewModel.saveNote()
    // The first number counts characters of the plain text, the second counts UTF-8 bytes of the
    // stored content. "é" is 1 character and 2 bytes.
    note?.let { showNotify(Notify.TextMessage(getString(R.string.note_size_text, it.simpleContent.length, it.content.toByteArray().size))) }
})

class CopyToBufferClickListener(a: NoteActivity) : MenuClick(a, {
    viewModel.saveNote()
    // Copies the plain text, with the title as the clip label.
    getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(note?.title, note?.simpleContent))
    showNotify(Notify.TextMessage(getString(R.string.note_copied)))
})

/** Deletes the note and closes the screen (the note is let go so that onPause does not store it again). */
class DeleteListClickListener(a: NoteActivity) : MenuClick(a, {
    note?.let(AlarmRepository::deleteFile)
    viewModel.note.value = null
    finish()
})

class VisibleTitleClickListener(a: NoteActivity) : MenuClick(a, {
    note?.let {
        // Flips the flag, saves, and reassigns the note so the title view updates.
        it.showTitle = !it.showTitle
        viewModel.saveNote()
        viewModel.note.value = it
    }
})

/** Rich mode on (the text becomes HTML) or off (the HTML becomes its text). */
class RichEditorSwitchClickListener(a: NoteActivity) : MenuClick(a, {
    note?.let {
        // This first save refreshes simpleContent, which the rich-to-plain branch reads.
        viewModel.saveNote()
        // Leaving rich mode keeps the HTML's text; entering it escapes the text: "a<b" becomes
        // "a&lt;b". The conversion reads isRichMode before it is flipped.
        it.content = if (it.isRichMode) it.simpleContent else plainToHtml(it.content)
        it.isRichMode = !it.isRichMode
        // The second save stores the converted content together with the new mode.
        viewModel.saveNote()
        viewModel.note.value = it
    }
})

/** Reads the note aloud. */
class TextToSpeechClickListener(private val a: NoteActivity) : View.OnClickListener {
    // Kept so the previous engine is shut down before a new one starts.
    private var tts: TextToSpeech? = null

    override fun onClick(v: View?) {
        a.submenu.hide()
        a.viewModel.saveNote()
        val text = a.note?.simpleContent ?: return
        tts?.shutdown()
        // Speaks only when the engine reports SUCCESS; QUEUE_FLUSH drops any speech already
        // queued.
        tts = TextToSpeech(a) { if (it == TextToSpeech.SUCCESS) tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "note") }
    }
}

/** The bottom menu gives way to the keyboard. */
class KeyboardVisibilityHandler(private val a: NoteActivity) : AlarmUtils.KeyboardListener {
    /**
     * The bottom menu shows only while the keyboard is hidden and the rich editor is closed.
     */
    override fun onKeyboardVisibilityChanged(visible: Boolean) = a.action_container_cv.setVisibleState(!visible && !a.container_rich_editor.isOpened)
}

/**
 * Both aliases name the same NoticeActionListener type.
 */
typealias SnackbarActionClickListener = app.notepad.core.list.NoticeActionListener

typealias SnackbarHandlerClickListener = app.notepad.core.list.NoticeActionListener

/** The last known location becomes a map link ("geo:lat,lon"). */
class LastLocationListener(private val a: NoteActivity) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A null location returns without a link. Latitude 48.1 and longitude 11.5 give the title
        // "48.1,11.5" and the payload "geo:48.1,11.5".
        val point = "${location?.latitude ?: return},${location.longitude}"
        a.viewModel.addLink(LinkKt.LINK_MAP, point, "geo:$point")
    }
}

/** Carries out what the dialogs and the link picker deliver: an image action, a file to link, an unlocked folder. */
class NoteActivityListener(private val a: NoteActivity) : RootController.Listener {
    override fun onResult(result: Any) {
        val image = a.viewModel.selectedImage
        // The image branches need a selected image; without one, an image action matches nothing
        // and is ignored, like any other unknown result.
        when {
            result == ImageAction.OPEN_IMAGE && image != null -> a.openImageViewer(image.url)
            result == ImageAction.DELETE_IMAGE && image != null -> AlarmRepository.database.imageDao.delete(image)
            // A delivered File becomes a link, typed as a list or note link by addLinkTo.
            result is File -> a.viewModel.addLinkTo(result)
            result is OpenFolderAction -> a.viewModel.changeFolder(result.file)
        }
    }
}
