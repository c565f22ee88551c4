/*
 * Shows a one-field dialog holding the list's stored name. On OK it passes the activity and the
 * typed text to callback.onNameChosen.
 */
package app.notepad.core.list.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.notepad.core.common.utils.ListNameCallback
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** Asks for the list's name (the stored one filled in); the typed name goes to the screen through the callback. */
class ListNameDialog : DialogFragment() {
    /**
     * A plain field not kept in the arguments, so a dialog recreated by the fragment manager falls
     * back to ListNameCallback itself.
     */
    private var callback = ListNameCallback

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            id = R.id.list_name_et
            // The name is looked up when the dialog is built; with no file for the id, the field
            // starts empty.
            setText(AlarmRepository.getFile(requireArguments().getLong(LIST_ID))?.title)
        }
        return AlertDialog.Builder(requireContext()).setTitle(R.string.name_list).setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onNameChosen(activity, input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val LIST_ID = "LIST_ID"

        fun newInstance(listId: Long, callback: ListNameCallback, callerCode: Int) = ListNameDialog().apply {
            arguments = bundleOf(LIST_ID to listId, "CALLER_CODE" to callerCode)
            this.callback = callback
        }
    }
}
