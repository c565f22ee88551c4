/*
 * Shows a ListView of note titles gathered by walking the folder tree from ROOT. A tap passes the
 * File at that position to RootController.deliver.
 */
package app.notepad.core.receiver

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState

/** Lists the notes of the open folders (not the recycle bin's); the one clicked goes to the screen through RootController.deliver. */
class ChooseNoteFragment : Fragment() {
    /**
     * Depth-first, in getFiles order. A folder is entered only when it is not RECYCLER and
     * SecurityState reports it unlocked, so locked folders and the bin add nothing. Non-folders
     * are kept only when their role is NOTE, which drops lists.
     */
    private fun notes(parent: Long): List<File> = AlarmRepository.getFiles(parent).flatMap {
        if (it.role == FileKt.FOLDER && it.id != FileKt.RECYCLER && SecurityState.isFolderUnlocked(it.id)) notes(it.id)
        else listOf(it).filter { file -> file.role == FileKt.NOTE }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ListView {
        // The tree is read once, when the view is created, so later changes are not shown.
        val notes = notes(FileKt.ROOT)
        return ListView(requireContext()).apply {
            setBackgroundResource(R.drawable.background_surface_color)
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, notes.map { it.title })
            // position indexes the same list the titles were mapped from, so the row and the File
            // match.
            setOnItemClickListener { _, _, position, _ -> RootController.deliver(requireActivity(), notes[position]) }
        }
    }
}
