package app.notepad.core.common.utils

import androidx.activity.ComponentActivity
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.utils.RootController

/** The actions the list screen offers in ActionsDialog. */
enum class ListDialogAction(override val title: Int) : DialogAction {
    INSERT_INVOICE_RESULT_LIST_SPLITTING(R.string.insert_lines_as_items)
}

/** Hands the name typed in ListNameDialog to the list screen. */
object ListNameCallback {
    fun onNameChosen(activity: ComponentActivity?, name: String) = RootController.deliver(activity, name)
}
