/*
 * Holds the root screen's click, long-click, drawer, text and seek-bar listeners as named classes.
 * Most extend RootClick, which runs a lambda with RootActivity as its receiver, so the lambdas
 * reach the activity's synthetic views and its viewModel directly. A setting change goes through
 * SettingClick, which stores the value and then updates the sort menu and the files list. Actions
 * that change files go to RootViewModel, whose LiveData the activity observes, while dialogs and
 * panel toggles are handled directly on the activity.
 */
package info.weldanix.notepad_alarmclock.root

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.billing.BillingActivity
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.ui.dialogs.DeleteNoteDialog
import kotlinx.android.synthetic.main.activity_root.*

/** A click on the root screen that runs [action] on the screen. */
open class RootClick(private val activity: RootActivity, private val action: RootActivity.() -> Unit) : View.OnClickListener {
    // The action runs with the activity as receiver, and the clicked view is not passed on.
    override fun onClick(v: View?) = activity.action()
}

/** Stores a list-style setting, then shows it on the sort menu and the files list. */
open class SettingClick(a: RootActivity, key: String, value: () -> Any) : RootClick(a, {
    /**
     * value() is evaluated at click time, so a toggle can read the current setting before it is
     * overwritten.
     */
    AppSettings.put(key, value())
    /**
     * Both updates run after put, so they read the value just stored.
     */
    updateListStyle()
    refreshFilesFragment()
})

/**
 * fabExpanded is read on each click, so the same listener alternates between expanding and
 * collapsing.
 */
class FabClickListener(a: RootActivity) : RootClick(a, { if (fabExpanded) collapseFab() else expandFab() })

class FabLongClickListener(private val a: RootActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // A long press starts a new note at once without opening the mini buttons. Returning true
        // consumes the press so that no click follows.
        a.viewModel.createNote()
        return true
    }
}

class MiniFab1ClickListener(a: RootActivity) : RootClick(a, { collapseFab(); viewModel.createNote() })

class MiniFab2ClickListener(a: RootActivity) : RootClick(a, { collapseFab(); viewModel.createList() })

/**
 * Calls the create-folder listener's action directly; the null stands in for the view, which the
 * action ignores.
 */
class MiniFab3ClickListener(a: RootActivity) : RootClick(a, { collapseFab(); CreateFolderClickListener(this).onClick(null) })

class CreateFolderClickListener(a: RootActivity) : RootClick(a, {
    // A null file gives an empty title and a hidden password field, so only the title is passed
    // on.
    fileDialog(this, R.string.root_new_folder, null) { title, _ -> viewModel.createFolder(title) }
})

class CloseFolderChangerClickListener(a: RootActivity) : RootClick(a, { viewModel.cancelMove() })

/**
 * Every click goes to a CloseFolderChangerClickListener, so tapping the container also cancels the
 * move.
 */
class ChangeFolderContainerClickListener(a: RootActivity) : View.OnClickListener by CloseFolderChangerClickListener(a)

class MoveToClickListener(a: RootActivity) : RootClick(a, { viewModel.moveHere() })

class MoveCheckedFilesClickListener(a: RootActivity) : RootClick(a, {
    // Does nothing when no files fragment is found. The checked ids are copied into a list, so
    // later toggles do not change the moving set.
    getFilesFragment()?.let { viewModel.startMove(it.adapter.checkedIds.toList()) }
})

class DeleteCheckedFilesClickListener(a: RootActivity) : RootClick(a, {
    // Does nothing when no files fragment is found; the ids are copied before the confirmation is
    // shown.
    getFilesFragment()?.let { confirmDeleteNotes(it.adapter.checkedIds.toList()) }
})

/** Sets select mode; the file actions dialog offers it. */
class EnableCheckedModeListener(private val a: RootActivity) : () -> Unit {
    override fun invoke() = a.viewModel.setCheckedMode(true)
}

class RootDrawerListener(private val a: RootActivity) : DrawerLayout.SimpleDrawerListener() {
    /**
     * Opening the drawer closes the other overlays so that they do not stay open behind it.
     */
    override fun onDrawerOpened(drawerView: View) = a.closeOverlays()
}

class HamburgerClickListener(a: RootActivity) : RootClick(a, { drawer_layout.openDrawer(GravityCompat.START) })

class NavItemSelectedListener(private val a: RootActivity) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Only the buy-pro item starts an activity; every item closes the drawer and is reported
        // as handled.
        if (item.itemId == R.id.nav_buy_pro) a.startActivity(Intent(a, BillingActivity::class.java))
        a.drawer_layout.closeDrawers()
        return true
    }
}

class ClearRecyclerClickListener(a: RootActivity) : RootClick(a, {
    /**
     * The RECYCLER_MODE argument tells the dialog it is emptying the bin, and the lambda handed to
     * it calls clearRecycler.
     */
    DeleteNoteDialog { viewModel.clearRecycler() }.apply { arguments = android.os.Bundle().apply { putBoolean("RECYCLER_MODE", true) } }
        .show(supportFragmentManager, "CLEAR RECYCLER")
})

/**
 * The overlays close before the root folder opens.
 */
class HomeClickListener(a: RootActivity) : RootClick(a, { closeOverlays(); viewModel.openFolder(FileKt.ROOT) })

/** Adds three sample notes to the opened folder (its card is hidden). */
class CreateFakeDataClickListener(a: RootActivity) : RootClick(a, {
    (1..3).forEach { AlarmRepository.saveFile(File(title = "Note $it", parent = viewModel.currentFolderId, role = FileKt.NOTE)) }
    // The view model's lists change only on refresh, so the new notes appear after this call.
    viewModel.refresh()
})

class SearchClickListener(a: RootActivity) : RootClick(a, {
    closeOverlays()
    // The other overlays close first, so the search panel opens alone.
    search_container.open()
    search_et.requestFocus()
})

class CloseSearchClickListener(a: RootActivity) : RootClick(a, {
    hideKeyboard()
    search_container.hide()
    // Clearing the text fires SearchTextWatcher, and a blank search sets empty results without a
    // query.
    search_et.setText("")
})

class ClearSearchClickListener(a: RootActivity) : RootClick(a, { search_et.setText("") })

class SearchTextWatcher(private val a: RootActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    // Every edit runs a new search, and blank text gives an empty list without a query.
    override fun afterTextChanged(s: Editable?) = a.viewModel.search(s.toString())
}

class SortClickListener(a: RootActivity) : RootClick(a, {
    collapseFab()
    /**
     * sortContainerIsOpen decides whether the panel opens or closes, so the same button toggles
     * it.
     */
    if (sorted_container.sortContainerIsOpen) sorted_container.hide() else sorted_container.open()
})

/** In list mode the font size card is shown on demand. */
class ItemListSettingsClickListener(a: RootActivity) : RootClick(a, {
    // Shows the card when it is hidden and hides it otherwise.
    grid_font_size_cv.visibility = if (grid_font_size_cv.visibility == View.VISIBLE) View.GONE else View.VISIBLE
})

/**
 * Reads the current setting at click time and stores its opposite.
 */
class OnlyTitlesClickListener(a: RootActivity) : SettingClick(a, AppSettings.ONLY_TITLES, { !AppSettings.onlyTitles() })

class ListRecyclerClickListener(a: RootActivity) : SettingClick(a, AppSettings.LIST_MODE, { 0 })

/**
 * Stores 2, the only value refresh() turns into the four-column grid.
 */
class ColumnRecyclerClickListener(a: RootActivity) : SettingClick(a, AppSettings.LIST_MODE, { 2 })

class SortByAlphabetClickListener(a: RootActivity) : SettingClick(a, AppSettings.SORT_MODE, { 0 })

/**
 * Each sort value matches a branch of RootViewModel's order: 0 by title, 1 by creation date, 2 by
 * last change.
 */
class SortByCreateClickListener(a: RootActivity) : SettingClick(a, AppSettings.SORT_MODE, { 1 })

class SortByEditClickListener(a: RootActivity) : SettingClick(a, AppSettings.SORT_MODE, { 2 })

class FontSizeSeekBarListener(private val a: RootActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Stored on every progress change, whether or not the user made it, and the list is
        // refreshed each time. A progress of 0 keeps the layout's own text size.
        AppSettings.put(AppSettings.FONT_SIZE, progress)
        a.refreshFilesFragment()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
