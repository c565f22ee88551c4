package info.weldanix.notepad_alarmclock.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The root screen's search panel (hidden in the layout); [open] while shown. */
class SearchContainer(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val open get() = visibility == VISIBLE

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}

/** The root screen's sort and list-style menu (hidden in the layout). */
class SortMenuContainer(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val sortContainerIsOpen get() = visibility == VISIBLE

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
