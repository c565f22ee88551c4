package info.weldanix.notepad_alarmclock.common.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.WeakHashMap

/**
 * Carries the results of dialogs and fragments (an unlocked folder's action, a chosen name, note or
 * action) to the listener that the screen showing them registered.
 */
object RootController {

    fun interface Listener {
        fun onResult(result: Any)
    }

    private val listeners = WeakHashMap<ComponentActivity, Listener>()

    fun initialize(activity: ComponentActivity, listener: Listener) {
        listeners[activity] = listener
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) listeners.remove(activity)
        })
    }

    /** Hands [result] to the listener of [activity]; false when it registered none. */
    fun deliver(activity: ComponentActivity?, result: Any): Boolean {
        val listener = listeners[activity] ?: return false
        listener.onResult(result)
        return true
    }
}
