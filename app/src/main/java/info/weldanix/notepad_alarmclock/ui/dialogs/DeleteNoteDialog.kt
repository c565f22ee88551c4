package info.weldanix.notepad_alarmclock.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import info.weldanix.notepad_alarmclock.R

/** Asks before deleting files: into the recycle bin, or for good when the RECYCLER_MODE argument is set. */
class DeleteNoteDialog(private val onDeleteConfirmed: () -> Unit = {}) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(if (requireArguments().getBoolean("RECYCLER_MODE")) R.string.delete_for_good else R.string.delete_to_recycler)
        .setPositiveButton(R.string.delete) { _, _ -> onDeleteConfirmed() }
        .setNegativeButton(android.R.string.cancel, null)
        .create()
}
