package info.weldanix.notepad_alarmclock.ui.delegates

import android.content.Context
import android.util.TypedValue
import kotlin.reflect.KProperty

/** The colour that the theme attribute [attrRes] of the context's theme gives. */
class AttrColor(private val attrRes: Int) {
    operator fun getValue(thisRef: Context, property: KProperty<*>): Int {
        val value = TypedValue()
        thisRef.theme.resolveAttribute(attrRes, value, true)
        return if (value.resourceId != 0) thisRef.getColor(value.resourceId) else value.data
    }
}
