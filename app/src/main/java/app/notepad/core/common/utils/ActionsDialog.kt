package app.notepad.core.common.utils

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import info.weldanix.notepad_alarmclock.common.utils.RootController

/** An action that ActionsDialog offers; [title] is a string resource. */
interface DialogAction {
    val title: Int
}

/** Lists actions; the chosen one goes to the screen that showed the dialog (caller code 1 note, 3 list). */
class ActionsDialog : DialogFragment() {
    private var actions: List<DialogAction> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(actions.map { getString(it.title) }.toTypedArray()) { _, which ->
                RootController.deliver(activity, actions[which])
            }
            .create()

    companion object {
        fun newInstance(callerCode: Int, actions: List<DialogAction>) = ActionsDialog().apply {
            arguments = bundleOf("CALLER_CODE" to callerCode)
            this.actions = actions
        }
    }
}
