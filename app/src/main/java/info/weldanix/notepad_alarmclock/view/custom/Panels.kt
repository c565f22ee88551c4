package info.weldanix.notepad_alarmclock.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A panel of the list, note and root screens that is shown with [open] and closed with [hide]. */
open class Panel(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val isOpened get() = visibility == VISIBLE

    fun open() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}

/** The screen's submenu (id submenu). */
class NoteSubmenu(context: Context, attrs: AttributeSet?) : Panel(context, attrs)

/** The folder picker's backdrop (id container_change_folder). */
class NoteFolderChangeChooser(context: Context, attrs: AttributeSet?) : Panel(context, attrs)

/** The folder picker's panel inside the backdrop (id folder_changer_submenu_container). */
class NoteChangeFolderSubmenu(context: Context, attrs: AttributeSet?) : Panel(context, attrs)
