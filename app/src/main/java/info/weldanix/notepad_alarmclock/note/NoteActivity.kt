package info.weldanix.notepad_alarmclock.note

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.InputType
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
import android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
import android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.notepad.core.base.viewmodel.Notify
import app.notepad.core.dialogs.color.picker.ResultListener
import info.weldanix.notepad_alarmclock.root.FileGridAdapter as FoldersAdapter
import app.notepad.core.note.AboutNoteClickListener
import app.notepad.core.note.AddLinkClickListener
import app.notepad.core.note.AlarmTabClickListener
import app.notepad.core.note.AttachToNotificationClickListener
import app.notepad.core.note.AudioFilesClickListener
import app.notepad.core.note.AudioRecordClickListener
import app.notepad.core.note.AudioTabClickListener
import app.notepad.core.note.AudiosObserver
import app.notepad.core.note.BackgroundColorClickListener
import app.notepad.core.note.BackgroundColorLongClickListener
import info.weldanix.notepad_alarmclock.view.BaseActivity
import app.notepad.core.note.ClearFormatClickListener
import app.notepad.core.note.CloseFolderChangerClickListener
import app.notepad.core.note.CommandsObserver
import app.notepad.core.note.CopyToBufferClickListener
import app.notepad.core.note.CreateFolderClickListener
import app.notepad.core.note.DeleteListClickListener
import app.notepad.core.note.EditModeClickListener
import app.notepad.core.note.EditModeObserver
import app.notepad.core.note.EditorContainerClickListener
import app.notepad.core.note.EditorFilterClickListener
import app.notepad.core.note.EditorFilterLongClickListener
import app.notepad.core.note.ExportToFileClickListener
import app.notepad.core.note.FileSizeClickListener
import app.notepad.core.note.FolderChooserClickListener
import app.notepad.core.note.IconListClickListener
import app.notepad.core.note.ImageTabClickListener
import app.notepad.core.note.ImagesObserver
import app.notepad.core.note.ImportFromFileClickListener
import app.notepad.core.note.InsertImageClickListener
import app.notepad.core.note.KeyboardVisibilityHandler
import app.notepad.core.note.LastLocationListener
import app.notepad.core.note.LinksObserver
import app.notepad.core.note.MoveToFolderClickListener
import app.notepad.core.note.NavigationObserver
import app.notepad.core.note.NoteActivityListener
import app.notepad.core.note.NoteObserver
import app.notepad.core.note.NoteStateObserver
import app.notepad.core.note.NoteViewModel
import app.notepad.core.note.NoteViewModelFactory
import app.notepad.core.note.NotifyObserver
import app.notepad.core.note.RichEditorSwitchClickListener
import app.notepad.core.note.RichModeObserver
import app.notepad.core.note.SaveEditorContentClickListener
import app.notepad.core.note.SaveNoteClickListener
import app.notepad.core.note.ShareClickListener
import app.notepad.core.note.SimpleEditorClickListener
import app.notepad.core.note.SimpleEditorFocusListener
import app.notepad.core.note.SimpleEditorTextWatcher
import app.notepad.core.note.SimpleEditorUndoListener
import app.notepad.core.note.SnackbarActionClickListener
import app.notepad.core.note.SnackbarHandlerClickListener
import app.notepad.core.note.SubStateObserver
import app.notepad.core.note.SubmenuOpenClickListener
import app.notepad.core.note.TagsObserver
import app.notepad.core.note.TextColorClickListener
import app.notepad.core.note.TextColorLongClickListener
import app.notepad.core.note.TextToSpeechClickListener
import app.notepad.core.note.TimestampClickListener
import app.notepad.core.note.TitleChangeTextWatcher
import app.notepad.core.note.ToolbarFolderClickListener
import app.notepad.core.note.UndoChangeClickListener
import app.notepad.core.note.VisibleTitleClickListener
import app.notepad.core.note.VoiceInputClickListener
import app.notepad.core.note.audio.AudioRecorder
import app.notepad.core.note.undo.TextUndoManager
import info.weldanix.notepad_alarmclock.storage.SecurityState
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.security.unlock.UnlockFolderDialog
import app.notepad.core.ui.anim.EditorSubmenuHideListener
import app.notepad.core.ui.anim.RichEditorHideListener
import info.weldanix.notepad_alarmclock.ui.delegates.AttrColor as ColorAttr
import info.weldanix.notepad_alarmclock.ui.delegates.AttrResource as DrawableAttr
import app.notepad.core.ui.images.ImagesAdapter
import app.notepad.core.ui.link.LinkToNoteFragment
import app.notepad.core.common.contracts.ExportDataToFileCallback
import app.notepad.core.utils.ext.ActionTrigger
import app.notepad.core.common.utils.ActionsDialog
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction as FolderUnlockCallback
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils
import info.weldanix.notepad_alarmclock.common.utils.RootController
import app.notepad.core.utils.ext.getActionsFor
import app.notepad.core.utils.ext.scaledFontSize
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings as PrefManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar

import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.Image
import info.weldanix.notepad_alarmclock.note.gallery.ImageViewActivity
import info.weldanix.notepad_alarmclock.richeditor.RichEditor
import info.weldanix.notepad_alarmclock.root.RootActivity
import info.weldanix.notepad_alarmclock.view.custom.AudioContainerView
import info.weldanix.notepad_alarmclock.view.custom.BottomNoteMenuSwipe
import info.weldanix.notepad_alarmclock.view.custom.NoteChangeFolderSubmenu
import info.weldanix.notepad_alarmclock.view.custom.NoteEditorSubmenu
import info.weldanix.notepad_alarmclock.view.custom.NoteFolderChangeChooser
import info.weldanix.notepad_alarmclock.view.custom.NoteRichEditor
import info.weldanix.notepad_alarmclock.view.custom.NoteSubmenu

import kotlin.math.hypot

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * NoteActivity shows and edits a single note. onCreate connects each view to a listener class
 * built with this activity, registers observers on NoteViewModel, and then creates the note or
 * waits for it. The lifecycle callbacks save the note, show the screen over the lock screen and
 * delete empty notes. It implements ResultListener so that a picked color string reaches the view
 * model through handleResult. The launchers, adapters and helper methods are public so that code
 * outside this class can use them.
 */
class NoteActivity : BaseActivity(), ResultListener {

    /**
     * Read from the theme's colorOnSurface through the ColorAttr delegate.
     */
    private val textDefaultColor by ColorAttr(info.weldanix.notepad_alarmclock.R.attr.colorOnSurface)

    /**
     * Read from the theme's colorSurface. onCreate gives it to the rich editor as the text
     * background, so the editor matches the surface behind it.
     */
    private val surfaceColor by ColorAttr(info.weldanix.notepad_alarmclock.R.attr.colorSurface)

    /**
     * The icons come from theme attributes through the DrawableAttr delegate, so they follow
     * whichever theme the activity runs with.
     */
    val playAudioIcon by DrawableAttr(info.weldanix.notepad_alarmclock.R.attr.play_audio)

    private val stopAudioIcon by DrawableAttr(info.weldanix.notepad_alarmclock.R.attr.stop_audio_record)

    private val webLinkIcon by DrawableAttr(info.weldanix.notepad_alarmclock.R.attr.web_link)

    private val mapLinkIcon by DrawableAttr(info.weldanix.notepad_alarmclock.R.attr.link_map)

    private val noteLinkIcon by DrawableAttr(info.weldanix.notepad_alarmclock.R.attr.icon_menu_all_notes)

    private val listLinkIcon by DrawableAttr(info.weldanix.notepad_alarmclock.R.attr.sort_list)

    /**
     * Assigned in onCreate and read only by getCoordinate. Because it is lateinit, reading it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var locationClient: FusedLocationProviderClient
    /**
     * Created in onCreate around simple_editor, after that editor's SimpleEditorTextWatcher is
     * attached.
     */
    lateinit var undoManager: TextUndoManager

    /**
     * Null whenever no player is held. releaseMediaPlayer stops, releases and clears it, and
     * onDestroy calls that only when a player exists.
     */
    var mediaPlayer: android.media.MediaPlayer? = null
    var audioPaused = false

    lateinit var audioRecorder: AudioRecorder

    /**
     * The folder the note belongs to. It defaults to FileKt.ROOT, onCreate replaces it with the
     * PARENT_ID extra, and it is then passed to createNote and createNoteWithLink.
     */
    var parentId: Long = FileKt.ROOT
    /**
     * -1 means the screen was opened without a note id. onCreate uses this to decide whether to
     * focus the plain editor and whether to build a new note from the launching intent.
     */
    var noteId = -1L

    /**
     * A plain image click goes straight to the view model. A long click opens an ActionsDialog
     * with the actions for ActionTrigger.CLICK_ON_IMAGE and stores the pressed image in
     * viewModel.selectedImage.
     */
    val imagesAdapter = ImagesAdapter(object : ImagesAdapter.Listener {
        override fun onImageClick(image: Image) {
            viewModel.handleImageClick(image)
        }

        override fun onImageLongClick(image: Image) {
            val actions = getActionsFor(ActionTrigger.CLICK_ON_IMAGE)
            ActionsDialog.newInstance(1, actions).show(supportFragmentManager, "Actions Dialog")
            viewModel.selectedImage = image
        }
    })

    /**
     * A folder click moves the note only when SecurityState reports that folder as unlocked.
     * Otherwise an UnlockFolderDialog is shown with a FolderUnlockCallback built from the same
     * file. Long clicks do nothing.
     */
    val foldersAdapter = FoldersAdapter(object : FoldersAdapter.Listener {
        override fun onFileLongClick(file: File) {

        }

        override fun onFileClick(file: File) {

            if (SecurityState.isFolderUnlocked(file.id)) {
                viewModel.changeFolder(file)
            } else {
                UnlockFolderDialog.newInstance(file.id, FolderUnlockCallback(file), 1)
                    .show(supportFragmentManager, "unlock folder")
            }
        }
    })

    /**
     * viewModels creates the view model on first access and keeps it across configuration changes.
     * The factory runs only for that first creation, so the view model starts from the intent
     * extras present at that moment.
     */
    override val viewModel: NoteViewModel by viewModels {
        NoteViewModelFactory(this, intent.extras, this)
    }

    /**
     * The launchers are registered as field initializers, which run before the activity reaches
     * STARTED, as registerForActivityResult requires. Each permission becomes a pair. A granted
     * one maps to true to true. A denied one maps to false paired with
     * shouldShowRequestPermissionRationale. For example, a denial where the system would show a
     * rationale maps to false to true, and a denial where it would not maps to false to false.
     */
    val requestPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            val permissionsResult = result.mapValues { (permission, isGranted) ->
                if (isGranted) true to true
                else false to ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permission
                )
            }
            // The view model gets the whole map at once, keyed by permission name.
            viewModel.handlePermission(permissionsResult)
        }


    val pickImagesLauncher =
        registerForActivityResult(
            ActivityResultContracts.GetMultipleContents()
        ) {
            // Passes the list of picked content URIs on. A null result is ignored.
            viewModel.handleResultFromGallery(it ?: return@registerForActivityResult)
        }

    /**
     * Handles one picked image for the rich editor. The view model imports it and returns a path
     * through the callback. The callback switches to the main thread before touching the
     * RichEditor view, whatever thread it is invoked on. The same path is passed as both arguments
     * of insertImage.
     */
    val pickImageLauncher =
        registerForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri ->
            uri ?: return@registerForActivityResult
            viewModel.importImage(uri) { path ->
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).insertImage(path, path)
                }
            }
        }

    val pickAudioLauncher =
        registerForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri ->
            uri ?: return@registerForActivityResult
            // The second argument is the number of audio rows in audio_list_ll at the moment the
            // result arrives. If no file was picked, nothing happens.
            viewModel.handleResultAudio(
                uri,
                findViewById<ViewGroup>(info.weldanix.notepad_alarmclock.R.id.audio_list_ll).childCount
            )
        }

    val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Returns early on a null result. Otherwise the whole ActivityResult goes to the view
            // model.
            viewModel.handleResultFromSettingsStorage(it ?: return@registerForActivityResult)
        }

    /**
     * TakePicture writes into the URI held in viewModel.uriForTakePicture and reports only success
     * or failure. If no URI is held, nothing happens. On success the view model processes the
     * photo. On failure or cancel, the entry at that URI is deleted through the content resolver.
     */
    val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { result ->
            viewModel.uriForTakePicture ?: return@registerForActivityResult
            if (result) {
                viewModel.handleTakePictureFromCamera()
            } else {
                contentResolver.delete(viewModel.uriForTakePicture!!, null, null)
            }
        }


    /** LAUNCH FILE MANAGER for export note to txt file and for import note from text file*/

    val importFileLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            // Handle the returned Uri
            uri ?: return@registerForActivityResult
            // A null URI means the picker returned nothing. Otherwise the chosen text file goes to
            // handleImportFromFile.
            viewModel.handleImportFromFile(uri)
        }

    val exportFileLauncher =
        registerForActivityResult(ExportDataToFileCallback()) { exportUri ->
            // Handle the returned Uri
            exportUri ?: return@registerForActivityResult
            // ExportDataToFileCallback returns the destination URI. A null URI ends the callback
            // without exporting.
            viewModel.handleExportDataToPath(exportUri)
        }


    /**
     * After the player is released, the note is deleted through AlarmRepository if its title and
     * content are both empty after trimming and it has no audios, images, links or tags. LiveData
     * values that are missing count as empty lists, and a null note skips the check. For example,
     * title "  " and content "\n" with no attachments is deleted, but the same note with one tag
     * is kept.
     */
    override fun onDestroy() {
        super.onDestroy()

        // apply runs only when a player exists. releaseMediaPlayer is this activity's method, not
        // the player's, and it sets mediaPlayer back to null.
        mediaPlayer?.apply {
            releaseMediaPlayer()
        }

        /** Удаляем заметку, если она пустая и без вложений*/

        val audios = viewModel.audios.value ?: emptyList()
        val images = viewModel.images.value ?: emptyList()
        val links = viewModel.linksToNote.value ?: emptyList()
        val tags = viewModel.tags.value ?: emptyList()
        val note = viewModel.note.value

        note?.let { noteDb ->
            if (noteDb.title.trim().isEmpty() && noteDb.content.trim().isEmpty()) {
                if (audios.isEmpty() && images.isEmpty() && links.isEmpty() && tags.isEmpty()) {
                    viewModel.note.value?.let { noteHeader ->
                        AlarmRepository.deleteFile(noteHeader)
                    }
                }
            }
        }
    }

    /**
     * The note is saved on every pause. If the note is in rich mode and the rich editor container
     * is open, the open state and the editor's current HTML are also passed to the view model. If
     * the container is closed, nothing more is saved here.
     */
    override fun onPause() {
        super.onPause()
        viewModel.saveNote()
        val note = viewModel.note.value
        if (note != null && note.isRichMode &&
            findViewById<NoteRichEditor>(info.weldanix.notepad_alarmclock.R.id.container_rich_editor).isOpened
        ) {
            viewModel.setEditorOpened(
                findViewById<NoteRichEditor>(info.weldanix.notepad_alarmclock.R.id.container_rich_editor).isOpened
            )
            viewModel.saveHtmlContent(findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).html)
        }
    }

    /**
     * Runs on every resume so the screen can appear over the keyguard, turn the display on and
     * keep it on. From API 27, the Activity methods setShowWhenLocked and setTurnScreenOn replace
     * the matching window flags, so only the two keep-on flags are added. Older versions get all
     * five flags, including FLAG_DISMISS_KEYGUARD.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            window.addFlags(FLAG_KEEP_SCREEN_ON or FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        } else {
            window.addFlags(
                FLAG_DISMISS_KEYGUARD
                        or FLAG_SHOW_WHEN_LOCKED
                        or FLAG_TURN_SCREEN_ON
                        or FLAG_KEEP_SCREEN_ON
                        or FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            )
        }
    }

    /**
     * setContentView has to come first because every later step looks views up by id. Views and
     * listeners are wired first, the observers are registered next, and note creation runs last,
     * once every observer is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(info.weldanix.notepad_alarmclock.R.layout.activity_note)

        // ADJUST_RESIZE resizes the window's layout when the soft keyboard opens instead of
        // panning it, so the content stays above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        locationClient = LocationServices.getFusedLocationProviderClient(this)

        // If the extras are missing, the folder falls back to FileKt.ROOT and the note id to -1.
        parentId = intent.getLongExtra("info.weldanix.notepad.storage.PARENT_ID", FileKt.ROOT)
        noteId = intent.getLongExtra(NoteViewModel.NOTE_ID, -1)

        // The text size is the saved font size plus 3, passed through scaledFontSize. A stored
        // size of 14 passes 17. The result is applied to the title, the plain editor and the plain
        // viewer.
        val fontSize = scaledFontSize(this, PrefManager.fontSize() + 3)
        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.title_et).setTextSize(fontSize)
        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor).setTextSize(fontSize)
        findViewById<AppCompatTextView>(info.weldanix.notepad_alarmclock.R.id.simple_viewer).setTextSize(fontSize)

        // A new note gets keyboard focus in the plain editor only when the RICH_MODE preference is
        // off or unset. That focus also decides the undo button's starting visibility further
        // down.
        if (noteId == -1L && !PrefManager.prefs.getBoolean(
                NoteViewModel.RICH_MODE,
                false
            )
        ) {
            findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor).requestFocus()
        }

        findViewById<AppCompatTextView>(info.weldanix.notepad_alarmclock.R.id.move_to_text_tv).text =
            String.format(getString(info.weldanix.notepad_alarmclock.R.string.move_note), "..")

        // Images use a vertical grid of 3 columns, and folders below use a vertical grid of 4.
        findViewById<RecyclerView>(info.weldanix.notepad_alarmclock.R.id.images_rv).apply {
            adapter = imagesAdapter
            layoutManager = GridLayoutManager(this@NoteActivity, 3).apply {
                orientation = GridLayoutManager.VERTICAL
            }
        }

        findViewById<RecyclerView>(info.weldanix.notepad_alarmclock.R.id.folders_rv).apply {
            adapter = foldersAdapter
            layoutManager = GridLayoutManager(this@NoteActivity, 4).apply {
                orientation = GridLayoutManager.VERTICAL
            }
        }

        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.title_et).apply {
            addTextChangedListener(TitleChangeTextWatcher(this@NoteActivity))
        }

        // rich_editor_rm only displays content: input is disabled, and allowFileAccess lets its
        // WebView load file URLs such as locally stored images.
        findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.rich_editor_rm).apply {
            setInputEnabled(false)
            settings.allowFileAccess = true
        }

        // RootController.initialize receives the activity and a NoteActivityListener built from
        // it.
        RootController.initialize(
            this,
            NoteActivityListener(this)
        )

        // An empty click listener still makes the view clickable, so taps on the submenu are
        // consumed instead of reaching the views behind it. The folder changer submenu below uses
        // the same pattern.
        findViewById<NoteEditorSubmenu>(info.weldanix.notepad_alarmclock.R.id.editor_submenu_container).setOnClickListener {

        }

        findViewById<NoteChangeFolderSubmenu>(info.weldanix.notepad_alarmclock.R.id.folder_changer_submenu_container).setOnClickListener {
            // Майнтейн клик
        }

        // Each bottom bar tab and audio button gets its own listener class, constructed with this
        // activity, which holds the actual handling.
        findViewById<LinearLayout>(info.weldanix.notepad_alarmclock.R.id.bottom_bar_audio_ll)
            .setOnClickListener(AudioTabClickListener(this))

        findViewById<LinearLayout>(info.weldanix.notepad_alarmclock.R.id.bottom_bar_image_ll)
            .setOnClickListener(ImageTabClickListener(this))

        findViewById<LinearLayout>(info.weldanix.notepad_alarmclock.R.id.bottom_bar_alarm_ll)
            .setOnClickListener(AlarmTabClickListener(this))

        findViewById<LinearLayout>(info.weldanix.notepad_alarmclock.R.id.bottom_bar_add_link)
            .setOnClickListener(AddLinkClickListener(this))

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.audio_record_iv)
            .setOnClickListener(AudioRecordClickListener(this))

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.audio_files_iv)
            .setOnClickListener(AudioFilesClickListener(this))

        // The voice button is shown only when at least one installed activity answers
        // ACTION_RECOGNIZE_SPEECH, so its listener can only be reached when speech input can be
        // started.
        val intentCheckVoice = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        val activities = packageManager.queryIntentActivities(intentCheckVoice, 0)
        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.toolbar_voice_cv).isVisible =
            activities.size > 0
        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.toolbar_voice_cv)
            .setOnClickListener(VoiceInputClickListener(this))


        // включаем поддержку всех файлов для WEB-viewer
        findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).settings.allowFileAccess = true

        findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setTextBackgroundColor(
            surfaceColor
        )

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_clear)
            .setOnClickListener(ClearFormatClickListener(this))

        // Each formatting button looks the editor up again and calls one RichEditor command on it.
        // The six heading buttons pass levels 1 to 6.
        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_bold).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setBold()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_italic).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setItalic()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_strikethrough).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setStrikeThrough()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_underline).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setUnderline()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_heading1).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setHeading(1)
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_heading2).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setHeading(2)
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_heading3).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setHeading(3)
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_heading4).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setHeading(4)
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_heading5).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setHeading(5)
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_heading6).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setHeading(6)
        }

        // The text color and background color buttons each have two listeners: a long click and a
        // plain click go to separate handler classes.
        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_txt_color)
            .setOnLongClickListener(TextColorLongClickListener(this))

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_bg_color)
            .setOnLongClickListener(BackgroundColorLongClickListener(this))

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_txt_color)
            .setOnClickListener(TextColorClickListener(this))

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_bg_color)
            .setOnClickListener(BackgroundColorClickListener(this))

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_indent).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setIndent()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_outdent).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setOutdent()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_align_left).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setAlignLeft()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_align_center).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setAlignCenter()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_align_right).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setAlignRight()
        }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_timestamp)
            .setOnClickListener(TimestampClickListener(this))

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_insert_bullets)
            .setOnClickListener {
                findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setBullets()
            }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_insert_numbers)
            .setOnClickListener {
                findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).setNumbers()
            }

        findViewById<ImageView>(info.weldanix.notepad_alarmclock.R.id.action_insert_image)
            .setOnClickListener(InsertImageClickListener(this))

        // editor_filter uses the same split between a long click handler and a plain click
        // handler.
        findViewById<FrameLayout>(info.weldanix.notepad_alarmclock.R.id.editor_filter)
            .setOnLongClickListener(EditorFilterLongClickListener(this))

        findViewById<FrameLayout>(info.weldanix.notepad_alarmclock.R.id.editor_filter)
            .setOnClickListener(EditorFilterClickListener(this))

        //Collapse editors on method
        findViewById<NoteRichEditor>(info.weldanix.notepad_alarmclock.R.id.container_rich_editor).setOnClickListener {
            // A click on the rich editor container itself collapses the editors, the same as a
            // click on close_editor_cv.
            collapseEditors()
        }

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.editor_container)
            .setOnClickListener(EditorContainerClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.close_editor_cv).setOnClickListener {
            collapseEditors()
        }

        // Undo and redo here act on the RichEditor. The plain editor keeps its own history in
        // undoManager.
        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.undo_editor_submenu).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).undo()
        }

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.redo_editor_submenu).setOnClickListener {
            findViewById<RichEditor>(info.weldanix.notepad_alarmclock.R.id.editor).redo()
        }

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.save_content_editor_submenu)
            .setOnClickListener(SaveEditorContentClickListener(this))

        // Both variants are multi-line text with sentence capitalization. When suggestions are
        // turned off in settings, NO_SUGGESTIONS is added. setRawInputType changes only the input
        // type reported to the keyboard and leaves how the fields display text unchanged.
        val rawInputType = if (PrefManager.isSuggestionsEnabled()) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.title_et).setRawInputType(rawInputType)
        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor).setRawInputType(rawInputType)

        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor).onFocusChangeListener =
            SimpleEditorFocusListener(this)

        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor)
            .setOnClickListener(SimpleEditorClickListener(this))

        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor).addTextChangedListener(
            SimpleEditorTextWatcher(this)
        )

        // TextUndoManager is given the plain editor and a SimpleEditorUndoListener. It is built
        // after the SimpleEditorTextWatcher is attached.
        undoManager = TextUndoManager(
            findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor),
            SimpleEditorUndoListener(this)
        )

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.change_undo_cv)
            .setOnClickListener(UndoChangeClickListener(this))
        // isFocused is true here only if the earlier requestFocus for a new plain note succeeded.
        // In that case the undo button starts visible, and otherwise invisible. INVISIBLE keeps
        // the button's space in the layout.
        val focused = findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor).isFocused
        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.change_undo_cv).visibility =
            if (focused) View.VISIBLE else View.INVISIBLE

        // The folder chooser container, its close and create buttons, and the move target each get
        // their own listener class.
        findViewById<NoteFolderChangeChooser>(info.weldanix.notepad_alarmclock.R.id.container_change_folder)
            .setOnClickListener(FolderChooserClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.close_folder_changer_cv)
            .setOnClickListener(CloseFolderChangerClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.create_folder_cv)
            .setOnClickListener(CreateFolderClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.move_to_text_cv)
            .setOnClickListener(MoveToFolderClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.edit_mode)
            .setOnClickListener(EditModeClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.icon_list_cv)
            .setOnClickListener(IconListClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.toolbar_folder_cv)
            .setOnClickListener(ToolbarFolderClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.toolbar_save_note_cv)
            .setOnClickListener(SaveNoteClickListener(this))

        findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.toolbar_submenu_open_cv)
            .setOnClickListener(SubmenuOpenClickListener(this))

        // Each submenu entry is wired to its own listener class, constructed with this activity.
        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_share)
            .setOnClickListener(ShareClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_import_from_file)
            .setOnClickListener(ImportFromFileClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_export_to_file)
            .setOnClickListener(ExportToFileClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_attach_to_notification)
            .setOnClickListener(AttachToNotificationClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_about_note)
            .setOnClickListener(AboutNoteClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.size_text_file)
            .setOnClickListener(FileSizeClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_copy_to_buffer)
            .setOnClickListener(CopyToBufferClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_delete_list)
            .setOnClickListener(DeleteListClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_visible_title)
            .setOnClickListener(VisibleTitleClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.submenu_on_off_rich_editor)
            .setOnClickListener(RichEditorSwitchClickListener(this))

        findViewById<TextView>(info.weldanix.notepad_alarmclock.R.id.tts)
            .setOnClickListener(TextToSpeechClickListener(this))

        // AlarmUtils.setKeyboardListener sends keyboard visibility changes to
        // KeyboardVisibilityHandler.
        AlarmUtils.setKeyboardListener(this, KeyboardVisibilityHandler(this))

        // Every observer is bound to this activity's lifecycle. It receives values only while the
        // activity is at least started and is removed when the activity is destroyed.
        viewModel.observeState(this, NoteStateObserver(this))
        viewModel.note.observe(this, NoteObserver(this))
        viewModel.linksToNote.observe(this, LinksObserver(this))
        viewModel.images.observe(this, ImagesObserver(this))
        viewModel.commands.observe(this, CommandsObserver(this))
        viewModel.editMode.observe(this, EditModeObserver(this))
        // distinctUntilChanged drops repeated values, so RichModeObserver runs only when rich mode
        // actually switches.
        viewModel.richMode.distinctUntilChanged().observe(this, RichModeObserver(this))
        viewModel.audios.observe(this, AudiosObserver(this))
        viewModel.tags.observe(this, TagsObserver(this))
        viewModel.observeSubState(this, SubStateObserver(this))
        viewModel.observeNavigation(this, NavigationObserver(this))
        viewModel.observeNotifications(this, NotifyObserver(this))

        // A brand-new note, not one restored after recreation, is built from the launching intent.
        // Only the listed text MIME types are read; any other type leaves name and content empty.
        // A non-blank subject goes on its own line before the text: subject "Trip" with text "Buy
        // tickets" gives "Trip\nBuy tickets", while a blank subject gives just "Buy tickets".
        if (noteId == -1L && savedInstanceState == null) {
            val allowedTypes = listOf("text/*", "text/plain", "text/rtf", "text/html", "text/json")
            var name = ""
            var content = ""
            var link = false
            var text = content

            val sharedIntent: Intent? = intent
            if (sharedIntent != null) {
                if (allowedTypes.contains(intent.type)) {
                    //SharedContent
                    name = sharedIntent.getStringExtra(Intent.EXTRA_SUBJECT) ?: ""
                    content = sharedIntent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
                    // The OUTER_DATA_TO_LINK extra, which defaults to false, selects
                    // createNoteWithLink. That call receives the subject and the text separately
                    // instead of the joined string.
                    link = sharedIntent.getBooleanExtra(
                        "OUTER_DATA_TO_LINK",
                        false
                    )
                }

                text = name.takeIf { it.isNotBlank() }?.plus("\n")?.plus(content) ?: content
            }

            if (link) {
                viewModel.createNoteWithLink(parentId, name, content)
            } else {
                viewModel.createNote(parentId, text)
            }

            // The undo button is shown for every newly created note, whatever the focus.
            findViewById<CardView>(info.weldanix.notepad_alarmclock.R.id.change_undo_cv).visibility = View.VISIBLE
        } else {
            // Otherwise the code waits 500 ms and then, on the main thread, creates an empty note
            // in parentId only if the note LiveData still has no value. For example, if noteId is
            // 42 and nothing has been set by then, an empty note is created.
            GlobalScope.launch {
                delay(500L)
                withContext(Dispatchers.Main) {
                    if (viewModel.note.value == null) {
                        viewModel.createNote(parentId, "")
                    }
                }
            }
        }

    }

    /**
     * Returns without opening anything when the images LiveData has no value. Otherwise it starts
     * ImageViewActivity with the current note's id and the URL of the chosen image. It requires
     * the note to be set, because note.value is read with !!.
     */
    fun openImageViewer(url: String) {
        val intent = Intent(this, ImageViewActivity::class.java)
        val images = viewModel.images.value?.sortedBy { it.position }?.map { it.url } ?: return
        intent.putExtra(NoteViewModel.NOTE_ID, viewModel.note.value!!.id)
        intent.putExtra("IMAGE_URI", url)
        startActivity(intent)
    }

    /**
     * A blank result such as "" or "   " is ignored. Anything else is passed to the view model as
     * the picked color.
     */
    override fun handleResult(result: String) {
        if (result.isNotBlank()) {
            viewModel.handleColorPickerResult(result)
        }
    }

    /**
     * Back closes one layer at a time, in this order: the note submenu, the folder chooser with
     * its submenu, the alarm-create fragment, the map fragment, a subfolder in the link-to-note
     * fragment, then the rich editor. The screen finishes only when none of these took the press.
     * For example, with both the submenu and the rich editor open, the first press hides the
     * submenu and the second collapses the editor.
     */
    override fun onBackPressed() {
        if (findViewById<NoteSubmenu>(info.weldanix.notepad_alarmclock.R.id.submenu).isOpened) {
            findViewById<NoteSubmenu>(info.weldanix.notepad_alarmclock.R.id.submenu).hide()
            return
        }

        if (findViewById<NoteFolderChangeChooser>(info.weldanix.notepad_alarmclock.R.id.container_change_folder).isOpened) {
            // The chooser and its submenu are both hidden, so neither stays on screen.
            findViewById<NoteChangeFolderSubmenu>(info.weldanix.notepad_alarmclock.R.id.folder_changer_submenu_container).hide()
            findViewById<NoteFolderChangeChooser>(info.weldanix.notepad_alarmclock.R.id.container_change_folder).hide()
            return
        }

        // The named entry is popped with the entries above it. Back is consumed only when the pop
        // reports that something was removed; otherwise the checks below run.
        if (supportFragmentManager.findFragmentByTag("weldanix.ALARM_CREATE_FRAGMENT") != null &&
            supportFragmentManager.popBackStackImmediate("weldanix.ALARM_CREATE_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        ) {
            return
        }

        // The map fragment follows the same pop rule as the alarm fragment above.
        if (supportFragmentManager.findFragmentByTag("weldanix.MAP_FRAGMENT") != null &&
            supportFragmentManager.popBackStackImmediate("weldanix.MAP_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        ) {
            return
        }

        // The fragment is found by tag and cast without a check, so anything registered under this
        // tag must be a LinkToNoteFragment. At the root folder the press is not handled and falls
        // through to the checks below.
        val fragment = supportFragmentManager.findFragmentByTag("weldanix.TAG_FRAGMENT_LINK_TO_NOTE")
        if (fragment != null) {
            val linkFragment = fragment as LinkToNoteFragment
            // Inside a subfolder, going back opens the parent folder instead of closing the screen
            val handled = if (linkFragment.viewModel.currentFolderId.value != FileKt.ROOT) {
                // Opens the parent of the current folder, or the root when no parent is known.
                linkFragment.viewModel.openFolder(
                    linkFragment.viewModel.currentFolder.value?.parent ?: FileKt.ROOT
                )
                true
            } else {
                false
            }
            if (handled) {
                return
            }
        }

        if (findViewById<NoteRichEditor>(info.weldanix.notepad_alarmclock.R.id.container_rich_editor).isOpened) {
            collapseEditors()
            return
        }

        // When the screen was opened from a notification, RootActivity is started with
        // REORDER_TO_FRONT. An existing instance in the task is brought forward instead of a
        // second one being created, and this screen then finishes.
        if (intent.getBooleanExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", false)) {
            Intent(this, RootActivity::class.java).also { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
        }
        finish()
        // Runs only on this final path, after finish(), and not when an earlier step took the
        // press.
        NoteCloseTracker.onNoteClosed()
    }

    /**
     * The snackbar is attached to the bottom action container and lasts LENGTH_LONG. A TextMessage
     * gets the accent action color and an action with a null label, so Snackbar shows no action
     * button. An ErrorMessage gets the error background with white text and a white action color.
     * Its labelled action is added only when the message carries a handler.
     */
    fun showNotify(notify: Notify) {
        val snack = Snackbar
            .make(
                findViewById<BottomNoteMenuSwipe>(info.weldanix.notepad_alarmclock.R.id.action_container_cv),
                notify.message, Snackbar.LENGTH_LONG
            )

        when (notify) {
            is Notify.TextMessage -> snack.run {
                setActionTextColor(getColor(info.weldanix.notepad_alarmclock.R.color.colorAccentDefault))
                setAction(
                    null,
                    SnackbarActionClickListener(
                        null
                    )
                )
            }
            is Notify.ErrorMessage -> snack.run {
                val label = notify.label
                val handler = notify.handler
                setBackgroundTint(getColor(info.weldanix.notepad_alarmclock.R.color.design_default_color_error))
                setTextColor(getColor(android.R.color.white))
                setActionTextColor(getColor(android.R.color.white))
                if (handler != null) {
                    setAction(
                        label,
                        SnackbarHandlerClickListener(
                            handler
                        )
                    )
                }
            }
        }
        snack.show()
    }

    /**
     * The view model is told the editor is closed before any animation starts. Each panel
     * collapses only if it is open and attached, because a circular reveal cannot start on a
     * detached view. isOpened is cleared first, so a second call during the animation does
     * nothing. After that, the bottom menu is shown and the keyboard hidden, whether or not
     * anything was open.
     */
    fun collapseEditors() {
        viewModel.setEditorOpened(false)
        findViewById<NoteRichEditor>(info.weldanix.notepad_alarmclock.R.id.container_rich_editor).let { richEditorContainer ->
            if (richEditorContainer.isOpened && richEditorContainer.isAttachedToWindow) {
                richEditorContainer.isOpened = false
                // The rich editor shrinks toward its reveal point, starting from a radius equal to
                // that point's distance from the view's top-left corner. revealX 300 and revealY
                // 400 give a start radius of 500, truncated to Int.
                val startRadius = hypot(
                    richEditorContainer.revealX,
                    richEditorContainer.revealY
                ).toInt()
                val anim = ViewAnimationUtils.createCircularReveal(
                    richEditorContainer,
                    richEditorContainer.revealX.toInt(),
                    richEditorContainer.revealY.toInt(),
                    startRadius.toFloat(),
                    0f
                )
                anim.addListener(RichEditorHideListener(richEditorContainer))
                anim.start()
            }
        }

        findViewById<NoteEditorSubmenu>(info.weldanix.notepad_alarmclock.R.id.editor_submenu_container).let { submenu ->
            if (submenu.isOpened && submenu.isAttachedToWindow) {
                submenu.isOpened = false
                // The submenu shrinks toward the middle of its right edge. The start radius is the
                // distance from there to its left corners: width 600 and height 160 give
                // hypot(600, 80), about 605.3.
                val startRadius = hypot(submenu.width.toFloat(), submenu.height / 2.0f)
                val va = ViewAnimationUtils.createCircularReveal(submenu, submenu.width, submenu.height / 2, startRadius, 0f)
                va.addListener(EditorSubmenuHideListener(submenu))
                va.start()
            }
        }


        findViewById<BottomNoteMenuSwipe>(info.weldanix.notepad_alarmclock.R.id.action_container_cv).setVisibleState(
            true
        )

        hideKeyboard()
    }

    /**
     * Focus is cleared from both text fields and given to the root container, so no field keeps
     * the cursor or the keyboard. The tapped view decides what stays open. Tapping the audio
     * container hides only the submenu. Tapping the submenu keeps it open and collapses the audio
     * panel. Any other view hides the submenu and collapses the audio panel. The folder changer
     * submenu is hidden in every case.
     */
    fun closeMenus(view: View) {
        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.simple_editor).clearFocus()
        findViewById<AppCompatEditText>(info.weldanix.notepad_alarmclock.R.id.title_et).clearFocus()
        findViewById<CoordinatorLayout>(info.weldanix.notepad_alarmclock.R.id.root_container).requestFocus()
        hideKeyboard()
        val id = view.id
        if (id != info.weldanix.notepad_alarmclock.R.id.audio_container) {
            if (id != info.weldanix.notepad_alarmclock.R.id.submenu) {
                findViewById<NoteSubmenu>(info.weldanix.notepad_alarmclock.R.id.submenu).hide()
            }
            findViewById<AudioContainerView>(info.weldanix.notepad_alarmclock.R.id.audio_container).collapse()
        } else {
            findViewById<NoteSubmenu>(info.weldanix.notepad_alarmclock.R.id.submenu).hide()
        }
        findViewById<NoteChangeFolderSubmenu>(info.weldanix.notepad_alarmclock.R.id.folder_changer_submenu_container).hide()
    }

    /**
     * Uses the root container's window token, so it works whichever field had focus. Flags 0 set
     * no condition such as HIDE_IMPLICIT_ONLY.
     */
    fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            findViewById<CoordinatorLayout>(info.weldanix.notepad_alarmclock.R.id.root_container).applicationWindowToken,
            0
        )
    }

    /**
     * The player is stopped before it is released, and the field is cleared last. Later calls then
     * do nothing, and a released player is never reached through mediaPlayer again.
     */
    fun releaseMediaPlayer() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    //Requesting permission of ACCESS FINE LOCATION
    fun getCoordinate() {
        // Location is read only when fine or coarse access is held. If neither is held, both are
        // requested with request code 437 and the method returns, leaving
        // onRequestPermissionsResult to call it again. When access is held, the last known
        // location goes to a LastLocationListener.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
                437
            )
            return
        }
        locationClient.lastLocation.addOnSuccessListener(LastLocationListener(this))
    }

    /**
     * This path is separate from requestPermissionsLauncher. For request code 437, one granted
     * permission is enough. Granting coarse but denying fine calls getCoordinate again, which now
     * passes its check. Denying both ends here without a retry.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 437 && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            getCoordinate()
        }
    }

}
