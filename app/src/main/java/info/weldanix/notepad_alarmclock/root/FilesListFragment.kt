/*
 * Shows one folder's files from the activity-scoped RootViewModel, so the activity and this
 * fragment share the opened folder, its files and the select state. The folder id arrives in the
 * arguments set by newInstance and is opened only on first creation. The view is a bare
 * RecyclerView; refresh() applies its layout manager and text settings from AppSettings, and the
 * activity calls it again when a setting changes.
 */
package info.weldanix.notepad_alarmclock.root

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.OpenFolderAction
import info.weldanix.notepad_alarmclock.common.utils.OpenListAction
import info.weldanix.notepad_alarmclock.common.utils.OpenNoteAction
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.storage.SecurityState

/**
 * The opened folder's files as a list or a grid of four columns (AppSettings.listMode()). A click hands the open
 * action (after the folder's password, if locked) and a long click the file to the screen through RootController.
 */
class FilesListFragment : Fragment() {
    /**
     * activityViewModels returns the host activity's instance, so openFolder here also changes
     * what the activity shows.
     */
    val viewModel: RootViewModel by activityViewModels()

    val adapter = FileGridAdapter(object : FileGridAdapter.Listener {
        override fun onFileClick(file: File) {
            // A note or list is guarded by its parent folder's lock, and a folder by its own.
            val lockId = if (file.role == FileKt.FOLDER) file.id else file.parent
            val action = when (file.role) {
                FileKt.FOLDER -> OpenFolderAction(file)
                FileKt.LIST -> OpenListAction(file.id)
                else -> OpenNoteAction(file.id)
            }
            // deliver returns false when the activity registered no listener, and the click then
            // does nothing.
            if (SecurityState.isFolderUnlocked(lockId)) RootController.deliver(activity, action)
            else RootActivity.showUnlockFolderDialog(requireActivity() as RootActivity, lockId, action)
        }

        override fun onFileLongClick(file: File) {
            // The File itself is the result, and the activity's listener tells it apart from the
            // open actions by its type.
            RootController.deliver(activity, file)
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, so a folder opened since then is not replaced by the one in the
        // arguments.
        if (savedInstanceState == null) viewModel.openFolder(requireArguments().getLong(FOLDER_ID))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also { it.adapter = adapter }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run here and not earlier, because refresh() casts view, which exists only once
        // onCreateView has returned.
        refresh()
        viewModel.files.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.state.observe(viewLifecycleOwner) {
            // Leaving select mode forgets the selection. notifyDataSetChanged then rebinds every
            // row so the activated states and click behaviour match the new mode.
            if (!it.checkedMode) adapter.checkedIds.clear()
            adapter.checkedMode = it.checkedMode
            adapter.notifyDataSetChanged()
        }
    }

    /** Applies the list settings again and rereads the folder. */
    fun refresh() {
        // Only 2 selects the four-column grid; any other stored value gives the list.
        val grid = AppSettings.listMode() == 2
        (view as RecyclerView).layoutManager = if (grid) GridLayoutManager(context, 4) else LinearLayoutManager(context)
        adapter.onlyTitles = AppSettings.onlyTitles()
        adapter.textSize = AppSettings.fontSize().toFloat()
        viewModel.refresh()
    }

    companion object {
        private const val FOLDER_ID = "FOLDER_ID"

        fun newInstance(folderId: Long) = FilesListFragment().apply { arguments = bundleOf(FOLDER_ID to folderId) }
    }
}
