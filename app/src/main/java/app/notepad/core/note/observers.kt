package app.notepad.core.note

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.modules.common.alarm.AlarmFragmentFactory
import app.notepad.core.base.viewmodel.Notify
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.Audio
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.Image
import info.weldanix.notepad_alarmclock.common.model.Link
import info.weldanix.notepad_alarmclock.common.model.LinkKt
import info.weldanix.notepad_alarmclock.list.ListActivity
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import kotlinx.android.synthetic.main.activity_note.*
import java.text.DateFormat

/** An observer that hands each value to [action] on the note screen. */
open class NoteScreenObserver<T>(private val a: NoteActivity, private val action: NoteActivity.(T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = a.action(value)
}

/** Shows the plain editor (edit mode), the plain viewer or the rich view, by the note's mode. */
fun NoteActivity.showModes() {
    val rich = note?.isRichMode == true
    val edit = viewModel.editMode.value == true
    simple_editor.isVisible = !rich && edit
    simple_viewer.isVisible = !rich && !edit
    simple_viewer.text = note?.content
    editor_container.isVisible = rich
    edit_mode.alpha = if (edit) 1f else 0.5f
}

/** Plays [url], or stops the audio that is playing. */
fun NoteActivity.playAudio(url: String) {
    if (mediaPlayer != null) return releaseMediaPlayer()
    mediaPlayer = MediaPlayer.create(this, Uri.parse(url))?.apply {
        setOnCompletionListener { releaseMediaPlayer() }
        start()
    }
}

/** A row of [text] in a list of the note's attachments. */
fun NoteActivity.row(text: String, onClick: () -> Unit, onLongClick: () -> Unit = {}) = TextView(this).apply {
    this.text = text
    setPadding(16, 8, 16, 8)
    setOnClickListener { onClick() }
    setOnLongClickListener { onLongClick(); true }
}

fun NoteActivity.openLink(link: Link) = startActivity(when (link.type) {
    LinkKt.LINK_NOTE -> Intent(this, NoteActivity::class.java).putExtra(NoteViewModel.NOTE_ID, link.idFileToLink)
    LinkKt.LINK_LIST -> Intent(this, ListActivity::class.java).putExtra("info.weldanix.notepad.storage.LIST_ID", link.idFileToLink)
    else -> Intent(Intent.ACTION_VIEW, Uri.parse(link.payload))
})

/** Opens the rich editor again when it was left open (before a recreation). */
class NoteStateObserver(a: NoteActivity) : NoteScreenObserver<NoteState>(a, {
    if (it.editorOpened && !container_rich_editor.isOpened && note?.isRichMode == true) openRichEditor()
})

/** Shows the note; a newly loaded plain text starts a new undo history. */
class NoteObserver(a: NoteActivity) : NoteScreenObserver<File?>(a, { note ->
    if (note != null) {
        if (title_et.text.toString() != note.title) title_et.setText(note.title)
        title_et.isVisible = note.showTitle
        if (!note.isRichMode && simple_editor.text.toString() != note.content) {
            simple_editor.setText(note.content)
            undoManager.clear()
        }
        if (note.isRichMode) rich_editor_rm.html = note.content
        showModes()
    }
})

/** The links as rows: a click opens one, a long click removes it. */
class LinksObserver(a: NoteActivity) : NoteScreenObserver<List<Link>>(a, { links ->
    links_ll.removeAllViews()
    links.sortedBy { it.position }.forEach { link ->
        links_ll.addView(row(link.title.ifEmpty { link.payload }, { openLink(link) }) { AlarmRepository.database.linkDao.delete(link) })
    }
})

class ImagesObserver(a: NoteActivity) : NoteScreenObserver<List<Image>>(a, { images -> imagesAdapter.submitList(images.sortedBy { it.position }) })

class CommandsObserver(a: NoteActivity) : NoteScreenObserver<NoteCommand>(a, {
    when (it) {
        is NoteCommand.TextColor -> editor.setTextColor(it.color)
        is NoteCommand.BackgroundColor -> editor.setTextBackgroundColor(it.color)
    }
})

class EditModeObserver(a: NoteActivity) : NoteScreenObserver<Boolean>(a, { showModes() })

class RichModeObserver(a: NoteActivity) : NoteScreenObserver<Boolean>(a, { showModes() })

/** The audios as rows: a click plays or stops one, a long click removes it. */
class AudiosObserver(a: NoteActivity) : NoteScreenObserver<List<Audio>>(a, { audios ->
    audio_list_ll.removeAllViews()
    audios.sortedBy { it.position }.forEachIndexed { i, audio ->
        audio_list_ll.addView(row(getString(R.string.note_audio_row, i + 1), { playAudio(audio.url) }) { AlarmRepository.database.audioDao.delete(audio) }
            .apply { setCompoundDrawablesWithIntrinsicBounds(playAudioIcon, 0, 0, 0) })
    }
})

/** The note's alarms as rows; a click opens one in the alarm-create fragment. */
class TagsObserver(a: NoteActivity) : NoteScreenObserver<List<Alarm>>(a, { alarms ->
    tags_ll.removeAllViews()
    alarms.forEach {
        tags_ll.addView(row(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(it.date) + " " + it.text, {
            showAlarm(AlarmFragmentFactory.newInstance(it.id, it.noteId, it.type, it.text))
        }))
    }
})

/** The folder chooser shows the folders inside the note's folder; ".." moves it up when it is not at the top. */
class SubStateObserver(a: NoteActivity) : NoteScreenObserver<FolderState>(a, {
    foldersAdapter.submitList(it.folders)
    move_to_text_cv.tag = it.folder
    move_to_text_cv.isVisible = it.folder != null && it.folder.id != FileKt.ROOT
})

class NavigationObserver(a: NoteActivity) : NoteScreenObserver<NoteNavigation>(a, {
    when (it) {
        is NoteNavigation.OpenImage -> openImageViewer(it.url)
        is NoteNavigation.TakePicture -> takePictureLauncher.launch(it.uri)
        NoteNavigation.RecordAudio -> {
            audioRecorder = app.notepad.core.note.audio.AudioRecorder(this).apply { start() }
            audio_record_iv.alpha = 0.5f
        }
        NoteNavigation.OpenSettings ->
            settingsLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }
})

class NotifyObserver(a: NoteActivity) : NoteScreenObserver<Notify>(a, { showNotify(it) })
