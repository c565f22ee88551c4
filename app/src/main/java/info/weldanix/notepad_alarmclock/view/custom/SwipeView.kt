/*
 * Touch handling alone drives the bar: the down position is kept between events, each move shifts
 * translationX by the distance dragged, and release or cancel decides whether it dismisses or
 * snaps back.
 */
package info.weldanix.notepad_alarmclock.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.abs

/** A bar that follows a sideways drag; let go past a third of its width, it tells its SwipeListener. */
class SwipeView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    interface SwipeListener {
        fun onSwipeDismiss()
    }

    private var listener: SwipeListener? = null
    private var downX = 0f

    fun setSwipeListener(listener: SwipeListener) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.rawX
            MotionEvent.ACTION_MOVE -> translationX = event.rawX - downX
            // The limit is the integer width / 3: on a 300 px bar a release 101 px from the start,
            // either way, dismisses, while 100 px snaps back; a dismissed bar keeps its offset.
            MotionEvent.ACTION_UP -> if (abs(event.rawX - downX) > width / 3) listener?.onSwipeDismiss() else translationX = 0f
            MotionEvent.ACTION_CANCEL -> translationX = 0f
        }
        // Consuming every event keeps the move and up events coming to this view after the down.
        return true
    }
}
