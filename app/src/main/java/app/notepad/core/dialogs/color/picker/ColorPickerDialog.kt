package app.notepad.core.dialogs.color.picker

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import info.weldanix.notepad_alarmclock.R

/** Takes the colour picker's result, "target:#RRGGBB". */
interface ResultListener {
    fun handleResult(result: String)
}

/** Offers a few colours for the text or its background; the choice goes to the activity as "target:#RRGGBB". */
class ColorPickerDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val target = requireArguments().getString(TARGET)
        return AlertDialog.Builder(requireContext())
            .setItems(R.array.note_color_names) { _, which ->
                (activity as? ResultListener)?.handleResult("$target:${COLORS[which]}")
            }
            .create()
    }

    companion object {
        private const val TARGET = "TARGET"
        const val TEXT = "text"
        const val BACKGROUND = "background"
        val COLORS = listOf("#000000", "#F44336", "#4CAF50", "#2196F3", "#FF9800", "#FFEB3B", "#FFFFFF")

        fun newInstance(target: String) = ColorPickerDialog().apply { arguments = bundleOf(TARGET to target) }
    }
}
