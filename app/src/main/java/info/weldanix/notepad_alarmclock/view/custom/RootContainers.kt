package info.weldanix.notepad_alarmclock.view.custom

import android.content.Context
import android.util.AttributeSet

/** The root screen's search panel (hidden in the layout); [open] while shown. */
class SearchContainer(context: Context, attrs: AttributeSet? = null) : Panel(context, attrs) {
    val open get() = isOpened
}

/** The root screen's sort and list-style menu (hidden in the layout). */
class SortMenuContainer(context: Context, attrs: AttributeSet? = null) : Panel(context, attrs) {
    val sortContainerIsOpen get() = isOpened
}
