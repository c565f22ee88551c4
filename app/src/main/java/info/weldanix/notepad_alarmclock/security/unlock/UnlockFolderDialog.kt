/*
 * Shows a password field in an alert dialog and compares the typed text with the folder's password
 * read through AlarmRepository. A match adds the folder id to SecurityState.unlockedFolders, which
 * SecurityState.isFolderUnlocked then reports as open, delivers the pending UnlockAction through
 * RootController and closes the dialog. A mismatch clears the field, shows an error and keeps the
 * dialog open. Instances come from newInstance, which sets both the folder argument and the
 * action.
 */
package info.weldanix.notepad_alarmclock.security.unlock

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.common.utils.UnlockAction
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState

/**
 * Asks for a locked folder's password. The right one unlocks the folder for this run of the app and hands the
 * action back to the screen that showed the dialog (caller code 1 note, 2 root, 3 list).
 */
class UnlockFolderDialog : DialogFragment() {
    /**
     * Set only by newInstance; while it is null, a right password still unlocks the folder, but
     * nothing is delivered.
     */
    private var action: UnlockAction? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val folderId = requireArguments().getLong(FOLDER_ID)
        val input = EditText(requireContext()).apply {
            id = R.id.unlock_password_et
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = getString(R.string.enter_your_pwd)
        }
        // The positive button gets a null listener here because AlertDialog's own button handling
        // would dismiss on every click; the checking listener is attached once the dialog is
        // shown.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.folder_is_lock)
            .setView(input)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // A folder id with no stored file gives null, which no typed string equals, so the
                // folder stays locked.
                if (input.text.toString() == AlarmRepository.getFile(folderId)?.password) {
                    SecurityState.unlockedFolders.add(folderId)
                    action?.let { RootController.deliver(activity, it) }
                    dismiss()
                } else {
                    input.text.clear()
                    input.error = getString(R.string.pwd_incorrect)
                }
            }
        }
        return dialog
    }

    companion object {
        private const val FOLDER_ID = "FOLDER_ID"
        private const val CALLER_CODE = "CALLER_CODE"

        fun newInstance(folderId: Long, action: UnlockAction, callerCode: Int) = UnlockFolderDialog().apply {
            arguments = bundleOf(FOLDER_ID to folderId, CALLER_CODE to callerCode)
            this.action = action
        }
    }
}
