/*
 * Main screen of the notes app: it hosts the files list fragment and surrounds it with a folder
 * grid, a search overlay, a sort and list-style menu, a folder-move chooser, a navigation drawer
 * and an expandable floating button with three mini buttons. onCreate gates entry with the
 * password screen when a password is set and the app is locked, then wires every view to a
 * listener class and subscribes those observers to RootViewModel. Clicks on folders and search
 * hits first ask SecurityState whether the target folder is unlocked; if it is not,
 * UnlockFolderDialog is shown with an UnlockAction that describes what to open afterwards. The
 * fabExpanded flag is shared by collapseFab, expandFab, fabAnimatorListener and onBackPressed, and
 * must be set before the animations start so the listener reads the new state. onBackPressed
 * closes the topmost open layer first, walks up one folder level, and only at the root locks the
 * app and finishes.
 */
package info.weldanix.notepad_alarmclock.root

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import info.weldanix.notepad_alarmclock.App
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction
import info.weldanix.notepad_alarmclock.common.utils.OpenListAction
import info.weldanix.notepad_alarmclock.common.utils.OpenNoteAction
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.common.utils.UnlockAction
import info.weldanix.notepad_alarmclock.list.ListActivity
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.security.login.PasswordActivity
import info.weldanix.notepad_alarmclock.security.unlock.UnlockFolderDialog
import info.weldanix.notepad_alarmclock.settings.theme.ThemeChooseDialog
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState
import info.weldanix.notepad_alarmclock.ui.delegates.AttrColor
import info.weldanix.notepad_alarmclock.ui.delegates.AttrResource
import info.weldanix.notepad_alarmclock.ui.dialogs.DeleteNoteDialog
import info.weldanix.notepad_alarmclock.ui.dialogs.FileActionsDialog
import info.weldanix.notepad_alarmclock.view.BaseActivity
import info.weldanix.notepad_alarmclock.view.custom.NoteChangeFolderSubmenu
import info.weldanix.notepad_alarmclock.view.custom.NoteFolderChangeChooser
import info.weldanix.notepad_alarmclock.view.custom.SearchContainer
import info.weldanix.notepad_alarmclock.view.custom.SortMenuContainer

class RootActivity : BaseActivity() {

	/**
	 * Activity-scoped view model; the listener, observer and dialog classes built with this
	 * activity read and change its state.
	 */
	override val viewModel: RootViewModel by viewModels()

	/**
	 * Asks for confirmation before deleting the given file ids; nothing is deleted until the
	 * dialog invokes the callback.
	 */
	fun confirmDeleteNotes(ids: List<Long>) {

		// The fragment is looked up once, here, and captured by the callback below, so the
		// callback acts on the fragment that was attached when the dialog opened.
		val fragment = getFilesFragment()
		// папка с id 2 — корзина
		val isRecyclerMode = viewModel.currentFolderId == FileKt.RECYCLER

		// Runs only on confirmation. It deletes, turns off checked mode in the view model, then
		// also clears the adapter's own selection so no stale checkmarks remain in the list.
		val onDeleteConfirmed = {
			viewModel.deleteFiles(ids)
			viewModel.setCheckedMode(false)
			if (fragment != null) {
				fragment.adapter.checkedIds.clear()
				fragment.adapter.checkedMode = false
				// A full refresh is used because checked mode changes how every visible row is
				// drawn, not just the deleted ones.
				fragment.adapter.notifyDataSetChanged()
			}
		}

		val bundle = Bundle().apply {
			// The dialog learns through its arguments whether the current folder is the trash, so
			// it can treat deletion from there differently.
			putBoolean("RECYCLER_MODE", isRecyclerMode)
		}
		DeleteNoteDialog(onDeleteConfirmed).apply {
			arguments = bundle
		}.show(supportFragmentManager, "DELETE NOTE")

	}

	/**
	 * Requires the files fragment to be attached. The unsafe cast fails if no fragment has this
	 * tag.
	 */
	fun refreshFilesFragment() {
		(supportFragmentManager.findFragmentByTag("FilesFragment") as FilesListFragment).refresh()
	}

	/**
	 * Safe cast version of the lookup: returns null when no fragment carries the tag instead of
	 * throwing.
	 */
	fun getFilesFragment(): FilesListFragment? =
		supportFragmentManager.findFragmentByTag("FilesFragment") as? FilesListFragment

	/**
	 * Replaces whatever is in the host container; the "FilesFragment" tag is what
	 * refreshFilesFragment, getFilesFragment and onBackPressed look for.
	 */
	fun openFilesFragment(folderId: Long) {
		val fragment = FilesListFragment.newInstance(folderId)
		supportFragmentManager.beginTransaction()
			.replace(R.id.nav_host_fragment, fragment, "FilesFragment")
			.commit()
	}

	/**
	 * Adapter for the folder grid. An unlocked folder opens at once; a locked one shows the unlock
	 * dialog with OpenFolderAction, so opening happens only after a successful unlock.
	 */
	val foldersAdapter: FileGridAdapter =
		FileGridAdapter(object : FileGridAdapter.Listener {

			override fun onFileClick(file: File) = when {
				SecurityState.isFolderUnlocked(file.id) -> viewModel.openFolder(file)
				else -> showUnlockFolderDialog(
					this@RootActivity,
					file.id,
					OpenFolderAction(file)
				)
			}


			// Long presses on folder tiles do nothing here.
			override fun onFileLongClick(file: File) {}
		})

	/**
	 * Adapter for search results. The lock check uses the file's parent folder, because notes and
	 * lists inherit protection from the folder that contains them.
	 */
	val searchAdapter: FileGridAdapter =
		FileGridAdapter(object : FileGridAdapter.Listener {

			override fun onFileClick(file: File) {
				// 1 — заметка, 2 — список
				when (file.role) {
					FileKt.NOTE ->
						when {
							SecurityState.isFolderUnlocked(file.parent) -> {
								// The keyboard is hidden and the search overlay is closed before
								// the editor opens, so neither is still showing when the user
								// comes back.
								hideKeyboard()
								openNoteActivity(file.id)
								findViewById<SearchContainer>(R.id.search_container).hide()
							}
							else -> showUnlockFolderDialog(
								this@RootActivity,
								file.parent,
								OpenNoteAction(file.id)
							)
						}
					// Same flow as notes, but opens the list editor and defers OpenListAction when
					// the parent folder is locked.
					FileKt.LIST ->
						when {
							SecurityState.isFolderUnlocked(file.parent) -> {
								hideKeyboard()
								openListActivity(file.id)
								findViewById<SearchContainer>(R.id.search_container).hide()
							}
							else -> showUnlockFolderDialog(
								this@RootActivity,
								file.parent,
								OpenListAction(file.id)
							)
						}
					else -> {
					}
				}
			}

			// Long presses on search results do nothing here.
			override fun onFileLongClick(file: File) {}
		})

	/**
	 * Opens the per-file actions dialog. Each action is a closure over this file, and the dialog
	 * receives the file id under the storage FILE_ID key.
	 */
	fun showFileActionDialog(file: File) {
		val id = file.id
		val onCheckedModeAction = EnableCheckedModeListener(this)
		val onItemEditAction = { viewModel.editFile(file) }
		val onFavoriteAction = { viewModel.setFavorite(file) }
		val onAnotherFolderAction = { viewModel.changeParent(file) }
		// Deletion goes through confirmDeleteNotes with a single-id list, so single and bulk
		// deletes share the same confirmation and cleanup path.
		val onDeleteAction = { confirmDeleteNotes(listOf(file.id)) }

		FileActionsDialog(
			onCheckedModeAction,
			onItemEditAction,
			onFavoriteAction,
			onAnotherFolderAction,
			onDeleteAction
		)
			.apply {
				arguments = Bundle().apply {
					putLong("info.weldanix.notepad.storage.FILE_ID", id)
				}
			}
			.show(supportFragmentManager, "action by folder")
	}

	/**
	 * Colors resolved from theme attributes through delegates; updateListStyle uses them to mark
	 * the selected option (colorPrimary) against the rest (colorSurface).
	 */
	val colorSurface: Int by AttrColor(R.attr.colorSurface)
	val colorPrimary: Int by AttrColor(R.attr.colorPrimary)

	/**
	 * Drawable resources from theme attributes, used for the on and off states of the only-titles
	 * switch.
	 */
	private val switchOnIcon: Int by AttrResource(R.attr.switch_on)
	private val switchOffIcon: Int by AttrResource(R.attr.switch_off)

	/**
	 * Syncs the sort menu with the stored settings. For example, listMode 2 with sortMode 1 colors
	 * the 4-column card and the by-creation card with colorPrimary, shows the grid font size and
	 * only-titles cards, and hides the item settings card. Any listMode or sortMode value other
	 * than those handled leaves the matching views as they were.
	 */
	fun updateListStyle() {

		// 0 — список, 2 — сетка в 4 колонки
		when (AppSettings.listMode()) {
			0 -> {
				findViewById<CardView>(R.id.list_recycler_cv).setCardBackgroundColor(colorPrimary)
				findViewById<CardView>(R.id.column_4_recycler_cv).setCardBackgroundColor(colorSurface)
				findViewById<CardView>(R.id.item_list_settings_cv).visibility = View.VISIBLE
				findViewById<CardView>(R.id.grid_font_size_cv).visibility = View.GONE
				findViewById<CardView>(R.id.only_titles_ll).visibility = View.GONE
			}
			2 -> {
				findViewById<CardView>(R.id.list_recycler_cv).setCardBackgroundColor(colorSurface)
				findViewById<CardView>(R.id.column_4_recycler_cv).setCardBackgroundColor(colorPrimary)
				findViewById<CardView>(R.id.item_list_settings_cv).visibility = View.GONE
				findViewById<CardView>(R.id.grid_font_size_cv).visibility = View.VISIBLE
				findViewById<CardView>(R.id.only_titles_ll).visibility = View.VISIBLE
			}
		}

		// 0 — по алфавиту, 1 — по дате создания, 2 — по дате изменения
		when (AppSettings.sortMode()) {
			0 -> {
				findViewById<CardView>(R.id.sort_by_alphabet_cv).setCardBackgroundColor(colorPrimary)
				findViewById<CardView>(R.id.sort_by_create_cv).setCardBackgroundColor(colorSurface)
				findViewById<CardView>(R.id.sort_by_edit_cv).setCardBackgroundColor(colorSurface)
			}
			1 -> {
				findViewById<CardView>(R.id.sort_by_alphabet_cv).setCardBackgroundColor(colorSurface)
				findViewById<CardView>(R.id.sort_by_create_cv).setCardBackgroundColor(colorPrimary)
				findViewById<CardView>(R.id.sort_by_edit_cv).setCardBackgroundColor(colorSurface)
			}
			2 -> {
				findViewById<CardView>(R.id.sort_by_alphabet_cv).setCardBackgroundColor(colorSurface)
				findViewById<CardView>(R.id.sort_by_create_cv).setCardBackgroundColor(colorSurface)
				findViewById<CardView>(R.id.sort_by_edit_cv).setCardBackgroundColor(colorPrimary)
			}
		}


        // The switch image follows the stored only-titles flag every time the style is refreshed.
        if (AppSettings.onlyTitles()) {
            findViewById<ImageView>(R.id.only_titles_switcher_iv).setImageResource(
                switchOnIcon
            )
        } else {
            findViewById<ImageView>(R.id.only_titles_switcher_iv).setImageResource(
                switchOffIcon
            )
        }
	}

	/**
	 * Opens the list editor for a result. The current folder id travels as PARENT_ID, so the
	 * editor knows which folder the list belongs to.
	 */
	fun openListActivity(listId: Long) {
		val intent = Intent(this, ListActivity::class.java)
		intent.putExtra("info.weldanix.notepad.storage.PARENT_ID", viewModel.currentFolderId)
		intent.putExtra("info.weldanix.notepad.storage.LIST_ID", listId)
		this.startActivityForResult(intent, 436)
	}

	/**
	 * Same as openListActivity but for notes, passing the note id under NOTE_ID and using the same
	 * request code.
	 */
	fun openNoteActivity(noteId: Long) {
		val intent = Intent(this, NoteActivity::class.java)
		intent.putExtra("info.weldanix.notepad.storage.PARENT_ID", viewModel.currentFolderId)
		intent.putExtra("info.weldanix.notepad.storage.NOTE_ID", noteId)
		this.startActivityForResult(intent, 436)
	}



	/**
	 * Handles results from the editors and from any activity started with request code 10.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// The branch is keyed on the result code. When it matches, the returned NOTE_ID goes to
		// the alarm scheduler; a missing extra yields -1L, which is passed on unchanged.
		if (resultCode == 436) {
			data?.let {
				val noteId = it.getLongExtra("info.weldanix.notepad.storage.NOTE_ID", -1L)
				AlarmRepository.scheduleAlarmForNote(noteId)
			}
		}
		// Пересоздаем активити
		if (requestCode == 10 && resultCode == RESULT_OK) {
			recreate()
		}
	}

	/**
	 * Each branch consumes the back press and returns, in order: sort menu, search, folder
	 * chooser, checked mode, expanded fab, drawer, and finally folder navigation.
	 */
	override fun onBackPressed() {
		when {
			//close sort menu
			findViewById<SortMenuContainer>(R.id.sorted_container).sortContainerIsOpen -> {
				findViewById<SortMenuContainer>(R.id.sorted_container).hide()
				return
			}
			//close search
			findViewById<SearchContainer>(R.id.search_container).open -> {
				findViewById<SearchContainer>(R.id.search_container).hide()
				// Clearing the query along with hiding the overlay means the next search starts
				// empty.
				findViewById<EditText>(R.id.search_et).setText("")
				return
			}
			//back from choose folder
			findViewById<NoteFolderChangeChooser>(R.id.container_change_folder).isOpened -> {
				// The submenu is hidden together with the chooser so no part of the move UI stays
				// on screen.
				findViewById<NoteChangeFolderSubmenu>(R.id.folder_changer_submenu_container).hide()
				findViewById<NoteFolderChangeChooser>(R.id.container_change_folder).hide()
				return
			}
			//close select mode
			viewModel.state.value?.checkedMode == true -> {
				viewModel.setCheckedMode(false)
				return
			}
			//collapse fab
			fabExpanded -> {
				collapseFab()
				return
			}
			//close nav_view
			findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(findViewById<NavigationView>(R.id.nav_view)) -> {
				findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
				return
			}
			// Back inside the files list goes to the parent folder. Only at the root does it fall
			// through to the default behavior.
			supportFragmentManager.findFragmentByTag("FilesFragment") != null -> {
				val filesFragment = supportFragmentManager.findFragmentByTag("FilesFragment")
				var openedParent = false

				// 1 — корневая папка
				if ((filesFragment as FilesListFragment).viewModel.folderId.value != FileKt.ROOT) {

					filesFragment.viewModel.openFolder(
						filesFragment.viewModel.folder.value?.parent ?: FileKt.ROOT
					)
					openedParent = true
				}

				when (openedParent) {
					true -> return
					// Leaving from the root sets the lock flag, so the next onCreate shows the
					// password screen again when a password is set.
					false -> SecurityState.locked = true
				}

				super.onBackPressed()
			}
		}
	}

	/**
	 * Read by onBackPressed and by the animation listener; changed only through collapseFab and
	 * expandFab.
	 */
	var fabExpanded = false
		private set

	/**
	 * "Сворачивает" главную плавающую кнопку
	 */
	fun collapseFab() {
		// The flag is cleared before the animations start so fabAnimatorListener.onAnimationEnd
		// sees false and hides the mini buttons.
		fabExpanded = false
		findViewById<FloatingActionButton>(R.id.fab).animate().rotation(0F)
		// Each mini button moves back to translation 0,0. The listener is attached to one
		// animation chain per button, so each one hides itself when its own animation ends.
		findViewById<FloatingActionButton>(R.id.mini_fab1).animate()
			.translationY(0F)
			.setListener(fabAnimatorListener)
		findViewById<FloatingActionButton>(R.id.mini_fab1).animate()
			.translationX(0F)
		findViewById<FloatingActionButton>(R.id.mini_fab2).animate()
			.translationY(0F)
			.setListener(fabAnimatorListener)
		findViewById<FloatingActionButton>(R.id.mini_fab3).animate()
			.translationY(0F)
		findViewById<FloatingActionButton>(R.id.mini_fab3).animate()
			.translationX(0F)
			.setListener(fabAnimatorListener)
	}

	/**
	 * "Разворачивает" главную плавающую кнопку
	 */
	fun expandFab() {
		// Set first so fabAnimatorListener.onAnimationStart keeps the mini buttons visible.
		fabExpanded = true
		findViewById<FloatingActionButton>(R.id.fab).animate().rotation(45F)
		// The mini buttons are made visible right away so they can be seen sliding out from behind
		// the main button.
		findViewById<FloatingActionButton>(R.id.mini_fab1).visibility = View.VISIBLE
		findViewById<FloatingActionButton>(R.id.mini_fab2).visibility = View.VISIBLE
		findViewById<FloatingActionButton>(R.id.mini_fab3).visibility = View.VISIBLE
		findViewById<FloatingActionButton>(R.id.mini_fab1).animate()
			.translationY(-resources.getDimension(R.dimen.mini_fab1_top))
			.setListener(fabAnimatorListener)

		findViewById<FloatingActionButton>(R.id.mini_fab1).animate()
			.translationX(-resources.getDimension(R.dimen.mini_fab1_left))

		findViewById<FloatingActionButton>(R.id.mini_fab2).animate()
			.translationY(-resources.getDimension(R.dimen.mini_fab2_top))
			.setListener(fabAnimatorListener)

		findViewById<FloatingActionButton>(R.id.mini_fab3).animate()
			.translationY(-resources.getDimension(R.dimen.mini_fab3_top))
		findViewById<FloatingActionButton>(R.id.mini_fab3).animate()
			.translationX(resources.getDimension(R.dimen.mini_fab3_right))
			.setListener(fabAnimatorListener)
	}

	private val fabAnimator = ValueAnimator.ofInt(AlarmUtils.dpToPx(App.context, 20), 0)

	/**
	 * One shared listener. It checks fabExpanded when the callback runs, so a collapse followed
	 * quickly by an expand does not hide the buttons at the end of the older animation.
	 */
	private val fabAnimatorListener = object : Animator.AnimatorListener {
		override fun onAnimationRepeat(animation: Animator) {}
		override fun onAnimationEnd(animation: Animator) {
			if (!fabExpanded) {
				findViewById<FloatingActionButton>(R.id.mini_fab1).visibility = View.GONE
				findViewById<FloatingActionButton>(R.id.mini_fab2).visibility = View.GONE
				findViewById<FloatingActionButton>(R.id.mini_fab3).visibility = View.GONE
			}
		}

		override fun onAnimationCancel(animation: Animator) {}
		override fun onAnimationStart(animation: Animator) {
			if (fabExpanded) {
				findViewById<FloatingActionButton>(R.id.mini_fab1).visibility = View.VISIBLE
				findViewById<FloatingActionButton>(R.id.mini_fab2).visibility = View.VISIBLE
				findViewById<FloatingActionButton>(R.id.mini_fab3).visibility = View.VISIBLE
			}
		}
	}

	/**
	 * Dismisses the expanded fab and the sort menu together, for callers that need a clear screen.
	 */
	fun closeOverlays() {
		collapseFab()
		findViewById<SortMenuContainer>(R.id.sorted_container).hide()
	}

	/**
	 * Uses the root container's window token; a flag of 0 hides the keyboard whether it was opened
	 * explicitly or implicitly.
	 */
	fun hideKeyboard() {
		val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		inputManager.hideSoftInputFromWindow(
			findViewById<CoordinatorLayout>(R.id.root_container).applicationWindowToken, 0
		)
	}

	/**
	 * The order matters: password gate, then layout, then listeners, then observers, then the
	 * first fragment and the theme prompt.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Only when a password is set and the app is locked. Setup below still runs, with
		// PasswordActivity started on top of this screen.
		if (AppSettings.password().isNotEmpty() &&
			SecurityState.locked
		) {
			startActivity(Intent(this, PasswordActivity::class.java))
		}

		setContentView(R.layout.activity_root)

		findViewById<FloatingActionButton>(R.id.mini_fab1).visibility

		findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(FabClickListener(this))
		findViewById<FloatingActionButton>(R.id.fab).setOnLongClickListener(FabLongClickListener(this))
		findViewById<FloatingActionButton>(R.id.mini_fab1).setOnClickListener(MiniFab1ClickListener(this))
		findViewById<FloatingActionButton>(R.id.mini_fab2).setOnClickListener(MiniFab2ClickListener(this))
		findViewById<FloatingActionButton>(R.id.mini_fab3).setOnClickListener(MiniFab3ClickListener(this))

		// Folders are shown as a grid of four columns.
		findViewById<RecyclerView>(R.id.folders_rv).adapter = foldersAdapter
		findViewById<RecyclerView>(R.id.folders_rv).layoutManager = GridLayoutManager(this, 4)

		findViewById<NoteFolderChangeChooser>(R.id.container_change_folder).setOnClickListener(
			ChangeFolderContainerClickListener(this)
		)

		findViewById<CardView>(R.id.close_folder_changer_cv).setOnClickListener(
			CloseFolderChangerClickListener(this)
		)

		findViewById<CardView>(R.id.create_folder_cv).setOnClickListener(CreateFolderClickListener(this))

		findViewById<CardView>(R.id.move_to_text_cv).setOnClickListener(MoveToClickListener(this))

		// The drawer listener gets this activity so it can act on drawer open and close events.
		findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(RootDrawerListener(this))

		findViewById<CardView>(R.id.hamb_cv).setOnClickListener(HamburgerClickListener(this))

		findViewById<CardView>(R.id.clear_recycler_cv).setOnClickListener(
			ClearRecyclerClickListener(this)
		)
		findViewById<CardView>(R.id.search_cv).setOnClickListener(SearchClickListener(this))
		findViewById<CardView>(R.id.home_cv).setOnClickListener(HomeClickListener(this))

		findViewById<CardView>(R.id.move_checked_files).setOnClickListener(MoveCheckedFilesClickListener(this))
		findViewById<CardView>(R.id.delete_checked_files).setOnClickListener(DeleteCheckedFilesClickListener(this))

		// The fake-data card is hidden by default even though its icon still gets a listener.
		findViewById<CardView>(R.id.create_fake_data).visibility = View.GONE
		findViewById<ImageView>(R.id.create_fake_iv).setOnClickListener(CreateFakeDataClickListener(this))

		findViewById<CardView>(R.id.close_search_cv).setOnClickListener(
			CloseSearchClickListener(this)
		)

		// An empty listener makes the overlay clickable, so taps on it are consumed and do not
		// reach the views underneath.
		findViewById<SearchContainer>(R.id.search_container).setOnClickListener {

		}

		findViewById<CardView>(R.id.clear_search_cv).setOnClickListener(ClearSearchClickListener(this))

		findViewById<RecyclerView>(R.id.search_rv).layoutManager =
			GridLayoutManager(this, 4)

		// Search results also use a four-column grid.
		findViewById<RecyclerView>(R.id.search_rv).adapter = searchAdapter

		findViewById<EditText>(R.id.search_et).addTextChangedListener(SearchTextWatcher(this))
		// Called once the sort menu views exist, so they reflect the saved settings from the
		// start.
		updateListStyle()

		findViewById<ImageView>(R.id.sort_iv).setOnClickListener(SortClickListener(this))
		findViewById<CardView>(R.id.item_list_settings_cv).setOnClickListener(
			ItemListSettingsClickListener(this)
		)
		findViewById<CardView>(R.id.only_titles_ll).setOnClickListener(OnlyTitlesClickListener(this))
		findViewById<CardView>(R.id.list_recycler_cv).setOnClickListener(
			ListRecyclerClickListener(this)
		)
		findViewById<CardView>(R.id.column_4_recycler_cv).setOnClickListener(
			ColumnRecyclerClickListener(this)
		)
		findViewById<CardView>(R.id.sort_by_alphabet_cv).setOnClickListener(
			SortByAlphabetClickListener(this)
		)
		findViewById<CardView>(R.id.sort_by_create_cv).setOnClickListener(
			SortByCreateClickListener(this)
		)
		findViewById<CardView>(R.id.sort_by_edit_cv).setOnClickListener(
			SortByEditClickListener(this)
		)

		// Progress is set before the listener is attached, so loading the stored font size does
		// not trigger the change handler.
		findViewById<AppCompatSeekBar>(R.id.size_font_seekbar).progress =
			AppSettings.fontSize()
		findViewById<AppCompatSeekBar>(R.id.size_font_seekbar)
			.setOnSeekBarChangeListener(FontSizeSeekBarListener(this))


		// RootController is given this activity and a listener that wraps it.
		RootController.initialize(this, RootControllerListener(this))

		// Every observer is bound to this activity's lifecycle, so updates arrive only while it is
		// started and stop when it is destroyed.
		viewModel.uiState.observe(this, UiStateObserver(this))

		viewModel.folders.observe(this, FoldersObserver(this))

		viewModel.searchResults.observe(this, SearchResultsObserver(this))

		viewModel.events.observe(this, EventsObserver(this))

		viewModel.observeState(this, RootStateHandler(this))

		// Only on a fresh start: a restored activity keeps its fragment, while a new start opens
		// the root and forgets folders unlocked earlier.
		if (savedInstanceState == null) {
			openFilesFragment(FileKt.ROOT)
			SecurityState.unlockedFolders.clear()
		}

		// The theme chooser is shown until the WAS_CHOOSE_THEME preference is true. Its static
		// callback is reset to a no-op so no handler left over from earlier is invoked.
		if (!AppSettings.prefs.getBoolean(AppSettings.WAS_CHOOSE_THEME, false)) {
			val dialog = ThemeChooseDialog()
			ThemeChooseDialog.onThemeChosen = {}
			dialog.show(supportFragmentManager, "ThemeChooseDialog")
		}
	}

	/**
	 * Drawer contents are refreshed on every resume so the purchase state shown always matches the
	 * current settings.
	 */
	override fun onResume() {
		super.onResume()

		// A null tint list keeps the drawer icons in their own colors instead of a uniform tint.
		findViewById<NavigationView>(R.id.nav_view).setItemIconTintList(null)

		// A stored purchase hides the buy menu item and shows the deluxe header text and badge;
		// otherwise the free version header is shown.
		if (AppSettings.proPurchase() != null) {
			findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_buy_pro)
				.setVisible(false)

			findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.header_version_tv).setText(
				getString(R.string.deluxe_version)
			)

			findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<ImageView>(R.id.deluxe_rubin)
				.setVisibility(View.VISIBLE)

		} else {

			findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_buy_pro)
				.setVisible(true)

			findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.header_version_tv).setText(
				getString(R.string.header_free_version)
			)

			findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<ImageView>(R.id.deluxe_rubin)
				.setVisibility(View.GONE)

		}

		// Re-set on each resume, so the drawer listener is always one built with the current
		// activity.
		findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(NavItemSelectedListener(this))
	}

	companion object {
        /**
         * Shared entry point for the unlock dialog. It gets the folder id and the UnlockAction to
         * run after a successful unlock, and is shown on the given activity's fragment manager.
         */
        fun showUnlockFolderDialog(activity: RootActivity, id: Long, action: UnlockAction) {
            UnlockFolderDialog.newInstance(
                id,
                action,
                2
            ).show(activity.supportFragmentManager, "unlock folder")
        }


    }
}
