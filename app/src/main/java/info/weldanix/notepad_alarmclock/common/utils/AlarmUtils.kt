package info.weldanix.notepad_alarmclock.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import info.weldanix.notepad_alarmclock.R

/** Small helpers the screens share. */
object AlarmUtils {

    /** The style of a theme id of AppSettings.getThemeId(): 0 light, 1 dark. */
    @JvmStatic
    fun getThemeStyle(themeId: Int) = if (themeId == 1) R.style.Theme_Notepad_Dark else R.style.Theme_Notepad

    @JvmStatic
    fun dpToPx(context: Context, dp: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /** Hands the first value of [liveData] to [observer], then stops observing. */
    @JvmStatic
    fun <T> observeOnce(liveData: LiveData<T>, observer: Observer<T>) {
        liveData.observeForever(object : Observer<T> {
            override fun onChanged(value: T) {
                liveData.removeObserver(this)
                observer.onChanged(value)
            }
        })
    }

    fun interface KeyboardListener {
        fun onKeyboardVisibilityChanged(visible: Boolean)
    }

    /** Tells [listener] when the soft keyboard shows or hides (it takes more than a sixth of the window). */
    @JvmStatic
    fun setKeyboardListener(activity: Activity, listener: KeyboardListener) {
        val content = activity.findViewById<View>(android.R.id.content)
        var visible = false
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            content.getWindowVisibleDisplayFrame(frame)
            val height = content.rootView.height
            val nowVisible = height - frame.height() > height / 6
            if (nowVisible != visible) {
                visible = nowVisible
                listener.onKeyboardVisibilityChanged(visible)
            }
        }
    }
}
