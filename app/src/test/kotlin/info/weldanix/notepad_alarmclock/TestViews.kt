package info.weldanix.notepad_alarmclock

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Lays the list out at 1000 x 1000 and returns the row view at position [i]. */
internal fun row(list: RecyclerView, i: Int): View {
    val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
    list.measure(spec, spec)
    list.layout(0, 0, 1000, 1000)
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}
