/*
 * LinkToNoteViewModel holds the shown folder id, starting at ROOT. files switchMaps that id to the
 * dao's observed children, so openFolder swaps the list. The view model outlives configuration
 * changes, so the folder the user opened is kept. The fragment lists these files with
 * FileGridAdapter. A note or list is delivered to the activity and the picker removes itself; an
 * unlocked folder opens in place; a locked folder shows a toast.
 */
package app.notepad.core.ui.link

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.root.FileGridAdapter
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState

/** The folder that the link picker shows, from the top level (ROOT) down. */
class LinkToNoteViewModel : ViewModel() {
    val currentFolderId = MutableLiveData(FileKt.ROOT)
    val currentFolder = currentFolderId.map { AlarmRepository.getFile(it) }
    /**
     * switchMap stops observing the previous folder when the id changes, so only the current
     * folder's rows arrive.
     */
    val files = currentFolderId.switchMap { AlarmRepository.database.fileDao.observeFiles(it) }

    fun openFolder(folderId: Long) {
        currentFolderId.value = folderId
    }
}

/** Picks a note or list to link to; folders open inside it, the chosen file goes to the activity (RootController). */
class LinkToNoteFragment : Fragment(R.layout.fragment_link_to_note) {
    val viewModel: LinkToNoteViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = FileGridAdapter(object : FileGridAdapter.Listener {
            // The role is checked first, so notes and lists never reach the lock check. This
            // branch ends in Unit so every branch matches the override's Unit result.
            override fun onFileClick(file: File) = when {
                file.role != FileKt.FOLDER -> {
                    RootController.deliver(activity, file)
                    // The picker removes itself right after delivering, so one choice closes it.
                    parentFragmentManager.beginTransaction().remove(this@LinkToNoteFragment).commit()
                    Unit
                }
                SecurityState.isFolderUnlocked(file.id) -> viewModel.openFolder(file.id)
                else -> Toast.makeText(requireContext(), R.string.folder_is_lock, Toast.LENGTH_SHORT).show()
            }

            override fun onFileLongClick(file: File) {}
        })
        view.findViewById<RecyclerView>(R.id.link_files_rv).apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context)
        }
        // Observing with viewLifecycleOwner ends the observation when the view is destroyed, so a
        // recreated view does not gain duplicate observers.
        viewModel.files.observe(viewLifecycleOwner) { adapter.submitList(it) }
    }
}
