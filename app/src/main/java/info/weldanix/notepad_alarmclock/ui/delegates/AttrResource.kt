package info.weldanix.notepad_alarmclock.ui.delegates

import android.content.Context
import android.util.TypedValue
import kotlin.reflect.KProperty

/** The resource id (a drawable, say) that the theme attribute [attrRes] of the context's theme points at. */
class AttrResource(private val attrRes: Int) {
    operator fun getValue(thisRef: Context, property: KProperty<*>): Int {
        val value = TypedValue()
        thisRef.theme.resolveAttribute(attrRes, value, true)
        return value.resourceId
    }
}
