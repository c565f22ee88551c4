/*
 * Runs the screen for editing one list: it reads the parent folder and list ids from the launching
 * intent, shows the list's items in a vertical RecyclerView and the folders in a four-column grid,
 * and gives each toolbar and submenu view a listener object that receives this activity. The view
 * model is built lazily from listId, so listId has to be read from the intent before anything
 * touches viewModel; in onCreate that first access is the observer block. Results from the
 * permission request, file picker, export and settings screens go straight into the view model.
 * Back presses and onDestroy decide whether an unnamed, empty or edited list is named, deleted or
 * saved.
 */
package info.weldanix.notepad_alarmclock.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.notepad.core.adapter.items.ListItemsAdapter
import app.notepad.core.common.contracts.ExportDataToFileCallback
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import app.notepad.core.common.utils.ActionsDialog
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils
import app.notepad.core.common.utils.DialogAction
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction
import app.notepad.core.common.utils.ListDialogAction
import app.notepad.core.common.utils.ListNameCallback
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState
import info.weldanix.notepad_alarmclock.root.FileGridAdapter as FolderAdapter
import app.notepad.core.list.AboutListClickListener
import app.notepad.core.list.ActivityEventCallback
import app.notepad.core.list.AddItemToBottomClickListener
import app.notepad.core.list.AddItemToTopClickListener
import app.notepad.core.list.AttachToNotificationClickListener
import info.weldanix.notepad_alarmclock.view.BaseActivity
import app.notepad.core.list.ChangeFolderContainerClickListener
import app.notepad.core.list.CheckAllClickListener
import app.notepad.core.list.CloseFolderChangerClickListener
import app.notepad.core.list.CommandObserver
import app.notepad.core.list.CopyToClipboardClickListener
import app.notepad.core.list.CreateFolderClickListener
import app.notepad.core.list.CurrentListObserver
import app.notepad.core.list.DecreasingOrderComparator
import app.notepad.core.list.DeleteListClickListener
import app.notepad.core.list.EventObserver
import app.notepad.core.list.ExportToFileClickListener
import app.notepad.core.list.FoldersObserver
import app.notepad.core.list.ImportFromFileClickListener
import app.notepad.core.list.IncreasingOrderComparator
import app.notepad.core.list.ItemsObserver
import app.notepad.core.list.KeyboardVisibilityListener
import app.notepad.core.list.ListIconClickListener
import app.notepad.core.list.ListItemsCallback
import app.notepad.core.list.ListViewModel
import app.notepad.core.list.LoadingObserver
import app.notepad.core.list.MoveToFolderClickListener
import app.notepad.core.list.NameListClickListener
import app.notepad.core.list.NoticeActionListener
import app.notepad.core.list.NoticeObserver
import app.notepad.core.list.OpenSubmenuClickListener
import app.notepad.core.list.PositionObserver
import app.notepad.core.list.SaveListClickListener
import app.notepad.core.list.ShareListClickListener
import app.notepad.core.list.SortCheckedItemsClickListener
import app.notepad.core.list.SortTypeClickListener
import app.notepad.core.list.StateObserver
import app.notepad.core.list.TextSizeClickListener
import app.notepad.core.list.ToolbarFolderClickListener
import app.notepad.core.list.UncheckAllClickListener
import app.notepad.core.list.VoiceInputClickListener
import app.notepad.core.list.dialog.ListNameDialog
import app.notepad.core.scanner.invoice.result.InvoiceResultListener
import info.weldanix.notepad_alarmclock.security.unlock.UnlockFolderDialog
import app.notepad.core.viewmodel.list.ListViewModelFactory
import app.notepad.core.viewmodel.list.UiNotice
import com.google.android.material.snackbar.Snackbar
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.ListItem
import kotlinx.android.synthetic.main.activity_list.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Also receives invoice scan results through onActionResult, which turns them into a single-action
 * dialog.
 */
class ListActivity : BaseActivity(), InvoiceResultListener {
    companion object {
        //region Variables
        const val DEFAULT_REQUEST_CODE = 0
    }

    var selectedPosition = 0
    lateinit var linearLayoutManager: LinearLayoutManager
    var isDirty = false
    var sortCounter = 0
    /**
     * Starts at the root folder and is replaced by the intent extra in onCreate; a newly created
     * list is saved under this folder.
     */
    var parentId = FileKt.ROOT
    /**
     * A value of -1 means no existing list was passed in. It is read by the view model factory
     * and, together with a null savedInstanceState, decides whether onCreate creates a new list
     * record.
     */
    var listId = -1L

    val listAdapter = ListItemsAdapter(ListItemsCallback(this))
    /**
     * A tapped folder opens in the view model only if SecurityState reports it unlocked. Otherwise
     * an unlock dialog is shown, carrying an OpenFolderAction for the same file.
     */
    val folderAdapter = FolderAdapter(object : FolderAdapter.Listener {
        override fun onFileClick(file: File) {
            if (SecurityState.isFolderUnlocked(file.id)) {
                viewModel.openFolder(file)
            } else {
                UnlockFolderDialog.newInstance(file.id, OpenFolderAction(file), 3)
                    .show(supportFragmentManager, "unlock folder")
            }
        }

        // Long presses on folders are ignored.
        override fun onFileLongClick(file: File) {
        }
    })

    /**
     * The factory lambda runs only when the view model is first created, so it captures whatever
     * listId holds at that moment. A retained view model is reused after recreation without
     * running the factory again.
     */
    override val viewModel: ListViewModel by viewModels { ListViewModelFactory(this, null, listId, 2) }
    //endregion

    //region Activity results
    val permissionsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            val permissionsResult = result.mapValues { (permission, isGranted) ->
                if (isGranted) true to true
                else false to ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permission
                )
            }
            viewModel.handlePermission(permissionsResult)
        }

    val importFileLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri ?: return@registerForActivityResult
            viewModel.handleImportFromPath(uri, contentResolver)
        }

    val exportFileLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ExportDataToFileCallback()) { uri ->
            uri ?: return@registerForActivityResult
            viewModel.handleExportDataToPath(uri, contentResolver)
        }

    /**
     * The whole ActivityResult is handed to the view model, which interprets it.
     */
    val settingsStorageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            viewModel.handleResultFromSettingsStorage(res ?: return@registerForActivityResult)
        }
    //endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // The window resizes above the soft keyboard instead of being covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // When the extras are missing, the screen falls back to the root folder and to -1, which
        // means a new list.
        parentId = intent.getLongExtra("info.weldanix.notepad.storage.PARENT_ID", FileKt.ROOT)
        listId = intent.getLongExtra("info.weldanix.notepad.storage.LIST_ID", -1L)

        intent.extras?.apply {
            containsKey("weldanix.OPEN_ACTIVITY_FROM_WIDGET")
        }

        // The layout is vertical and not reversed, so items are shown in the order
        // submitSortedItems submits them.
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        with(items_rv) {
            layoutManager = linearLayoutManager
            adapter = listAdapter
        }

        //Set initial text for the target folder
        move_to_text_tv.text = String.format(getString(R.string.move_note), "..")

        folders_rv.adapter = folderAdapter
        // The folder grid has four columns.
        folders_rv.layoutManager =
                GridLayoutManager(this, 4).apply { orientation = GridLayoutManager.VERTICAL }

        AlarmUtils.setKeyboardListener(this, KeyboardVisibilityListener(this))

        //Submenu click listener
        folder_changer_submenu_container.setOnClickListener { }

        add_item_to_top.setOnClickListener(AddItemToTopClickListener(this))

        add_item_to_bottom.setOnClickListener(AddItemToBottomClickListener(this))

        val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)

        //Check if devices have speech recognition software, in other cases hide voice button
        val list = packageManager.queryIntentActivities(voiceIntent, 0)
        toolbar_voice_cv.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE

        // The listener is attached even when the button is GONE, but a GONE view cannot be tapped.
        toolbar_voice_cv.setOnClickListener(VoiceInputClickListener(this))

        container_change_folder.setOnClickListener(ChangeFolderContainerClickListener(this))

        close_folder_changer_cv.setOnClickListener(CloseFolderChangerClickListener(this))

        create_folder_cv.setOnClickListener(CreateFolderClickListener(this))

        move_to_text_cv.setOnClickListener(MoveToFolderClickListener(this))

        icon_list_cv.setOnClickListener(ListIconClickListener(this))

        toolbar_folder_cv.setOnClickListener(ToolbarFolderClickListener(this))

        toolbar_save_note_cv.setOnClickListener(SaveListClickListener(this))

        toolbar_submenu_open_cv.setOnClickListener(OpenSubmenuClickListener(this))

        submenu_name_list_dialog.setOnClickListener(NameListClickListener(this))

        submenu_import_from_file.setOnClickListener(ImportFromFileClickListener(this))

        submenu_export_to_file.setOnClickListener(ExportToFileClickListener(this))

        submenu_delete_list.setOnClickListener(DeleteListClickListener(this))

        submenu_check_all.setOnClickListener(CheckAllClickListener(this))

        submenu_uncheck_all.setOnClickListener(UncheckAllClickListener(this))

        size_text_items_list.setOnClickListener(TextSizeClickListener(this))

        // The label is set once from the stored setting when the screen is created.
        if (AppSettings.isCheckedItemsToEnd()) {
            submenu_sort_checked_items.text = getString(R.string.cheked_items_to_end)
        } else {
            submenu_sort_checked_items.text = getString(R.string.checked_items_to_order)
        }

        submenu_sort_checked_items.setOnClickListener(SortCheckedItemsClickListener(this))

        // Sort types other than 0 and 1 leave the label as it is in the layout. submitSortedItems
        // sorts those types by item position.
        when (AppSettings.getSortType()) {
            0 -> submenu_sorted_type_tv.text = getString(R.string.sort_by_inc_order)
            1 -> submenu_sorted_type_tv.text = getString(R.string.sort_by_dec_order)
        }

        submenu_sorted_type_tv.setOnClickListener(SortTypeClickListener(this))

        submenu_attach_to_notification.setOnClickListener(AttachToNotificationClickListener(this))

        submenu_about_list.setOnClickListener(AboutListClickListener(this))

        submenu_copy_to_buffer.setOnClickListener(CopyToClipboardClickListener(this))

        submenu_share.setOnClickListener(ShareListClickListener(this))

        RootController.initialize(this, ActivityEventCallback(this))

        // Every observer is bound to this activity's lifecycle, so LiveData delivers to it only
        // while the activity is started and drops it when the activity is destroyed.
        with(viewModel) {
            folders.observe(this@ListActivity, FoldersObserver(this@ListActivity))
            observeState(this@ListActivity, StateObserver(this@ListActivity))
            observeCommands(this@ListActivity, CommandObserver(this@ListActivity))
            items.observe(this@ListActivity, ItemsObserver(this@ListActivity))
            currentList.observe(this@ListActivity, CurrentListObserver(this@ListActivity))
            notices.observe(this@ListActivity, NoticeObserver(this@ListActivity))
            events.observe(this@ListActivity, EventObserver(this@ListActivity))
            position.observe(this@ListActivity, PositionObserver(this@ListActivity))
            loading.observe(this@ListActivity, LoadingObserver(this@ListActivity))
        }

        // A new list is created only on the first start of the screen
        if (listId == -1L && savedInstanceState == null) {
            // The new file takes its id from viewModel.listId, so the saved record and the view
            // model refer to the same list.
            viewModel.parentId.value = parentId
            AlarmRepository.saveFile(File(
                    id = viewModel.listId,
                    parent = parentId,
                    role = FileKt.LIST,
                    icon = "android.resource://info.weldanix.notepad_alarmclock/drawable/ic_item_list"))
        }
    }

    /**
     * Checks run in priority order. An untitled list that already has items prompts for a name and
     * uses up the press. Otherwise an open submenu is closed, then an open folder changer, and
     * only then is the press passed on. A null currentList never matches the empty-title check.
     */
    override fun onBackPressed() {
        if (viewModel.currentList.value?.title == "" &&
                !viewModel.items.value.isNullOrEmpty()) {
            ListNameDialog.newInstance(viewModel.listId, ListNameCallback, 3)
                    .show(supportFragmentManager, "list name dialog")
        } else {
            if (submenu.isOpened) {
                submenu.hide()
            } else if (container_change_folder.isOpened) {
                // Both the folder changer and its submenu container are hidden together.
                folder_changer_submenu_container.hide()
                container_change_folder.hide()
            } else {
                // The press goes to the dispatcher, so registered callbacks or the default
                // finishing run.
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Items that are still null count as empty. Nothing happens when no current list is
        // loaded.
        val items = viewModel.items.value ?: emptyList()
        if (viewModel.currentList.value != null) {
            if (items.isEmpty()) {
                // An empty list is not kept, unless the screen is only recreated (a rotation), as the
                // new screen does not save it again
                if (!isChangingConfigurations) viewModel.currentList.value?.let { AlarmRepository.deleteFile(it) }
            } else {
                // GlobalScope is not tied to this activity, so the save can keep running after the
                // activity is destroyed.
                GlobalScope.launch {
                    // Nothing is written unless the adapter holds an edited item. The list's
                    // dateLastChange is refreshed only together with that item.
                    listAdapter.editedItem?.let {
                        AlarmRepository.saveListItem(it)

                        AlarmRepository.saveFile(
                                viewModel.currentList.value!!.copy(dateLastChange = System.currentTimeMillis()))
                    }
                }
            }
        }
    }
    //endregion

    override fun onActionResult(result: String) {
        // The scan result is stored on the view model before the dialog opens, where it stays for
        // the offered action.
        viewModel.actionResult = result
        // Only one action is offered: splitting the invoice result into the list.
        val actions = listOf<DialogAction>(ListDialogAction.INSERT_INVOICE_RESULT_LIST_SPLITTING)
        ActionsDialog.newInstance(3, actions).show(supportFragmentManager, "Actions Dialog")
    }

    //region Lists and recyclerviews
    fun submitSortedItems(list: List<ListItem>) {
        with(listAdapter) {
            when (AppSettings.getSortType()) {
                0 -> list.sortedWith(IncreasingOrderComparator)
                1 -> list.sortedWith(DecreasingOrderComparator)
                else -> list.sortedWith(ListItemComparator())
            }.also { submitList(it) }
        }
    }
    //endregion

    //region UI observers and callbacks
    fun showNotice(uiNotice: UiNotice) {
        // The snackbar is anchored to the action container and shown for the long duration.
        Snackbar.make(action_container_cv, uiNotice.message, Snackbar.LENGTH_LONG).apply {
            when (uiNotice) {
                is UiNotice.Info -> {
                    setActionTextColor(getColor(R.color.colorAccentDefault))
                    // With null action text the Snackbar shows no action button; only the accent
                    // action colour is set.
                    setAction(null, NoticeActionListener(null))
                }

                is UiNotice.Error -> {
                    val txt = uiNotice.actionLabel
                    val action = uiNotice.action
                    // Error notices use the error colour with white text. An action button appears
                    // only when the notice carries an action, and tapping it runs that action.
                    setBackgroundTint(getColor(R.color.design_default_color_error))
                    setTextColor(getColor(android.R.color.white))
                    setActionTextColor(getColor(android.R.color.white))
                    if (action != null) {
                        setAction(txt) { action() }
                    }
                }
            }
        }.show()
    }

    fun closeMenusOnClick(view: View) {
        // Focus moves to the root container so that any focused field loses focus before the
        // keyboard is hidden.
        root_container.requestFocus()
        hideKeyboard()
        // A click on the submenu itself leaves the submenu open; any other view closes it. The
        // folder changer submenu is closed in both cases.
        when (view.id) {
            R.id.submenu -> {
            }
            else -> submenu.hide()
        }
        folder_changer_submenu_container.hide()
    }

    /**
     * Hide soft keyboard
     */
    fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                root_container.applicationWindowToken, 0)
    }

    /**
     * SHOW_FORCED toggling opens the keyboard when it is hidden and closes it when it is showing,
     * so a second call undoes the first.
     */
    fun toggleKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInputFromWindow(
                this.root_container.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
    }
    //endregion

    class ListItemComparator<T> : Comparator<T> {
        /**
         * Each element is cast to ListItem and compared by position in ascending order. Here it is
         * used only for lists of ListItem in submitSortedItems.
         */
        override fun compare(o1: T, o2: T): Int = compareValues(
                (o1 as ListItem).position, (o2 as ListItem).position)
    }
}
