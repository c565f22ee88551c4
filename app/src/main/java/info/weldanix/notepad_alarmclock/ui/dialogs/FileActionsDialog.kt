/*
 * Builds a list dialog of five actions for one file, whose title and favourite flag are read
 * through AlarmRepository by the FILE_ID argument; a tap runs the matching callback.
 */
package info.weldanix.notepad_alarmclock.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** The actions on the file of the FILE_ID argument: select mode, edit, favourite, move to another folder, delete. */
class FileActionsDialog(
    private val onCheckedMode: () -> Unit = {},
    private val onEdit: () -> Unit = {},
    private val onFavorite: () -> Unit = {},
    private val onAnotherFolder: () -> Unit = {},
    private val onDelete: () -> Unit = {}
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val file = AlarmRepository.getFile(requireArguments().getLong("info.weldanix.notepad.storage.FILE_ID"))
        // The tapped index picks from this list, so its order must match titles: 0 select, 1 edit,
        // 2 favourite, 3 move, 4 delete.
        val actions = listOf(onCheckedMode, onEdit, onFavorite, onAnotherFolder, onDelete)
        // The third title follows the stored favourite flag; a missing file counts as not
        // favourite and leaves the dialog without a title.
        val titles = listOf(R.string.select_files, R.string.edit,
            if (file?.isFavorite == true) R.string.remove_favorite else R.string.add_favorite,
            R.string.move_to_another_folder, R.string.delete)
        return AlertDialog.Builder(requireContext())
            .setTitle(file?.title)
            .setItems(titles.map { getString(it) }.toTypedArray()) { _, which -> actions[which]() }
            .create()
    }
}
