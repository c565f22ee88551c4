/*
 * Lists the calendar's alarms as code-built TextView rows read straight from
 * CalendarViewModel.notifications, so the adapter keeps no copy and shows new data only after
 * notifyDataSetChanged.
 */
package app.modules.common.list.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.modules.common.AlarmTextFormatter
import app.modules.common.calendar.CalendarViewModel
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils
import java.util.Date

/** The calendar's alarm list (CalendarViewModel.notifications): when each alarm rings next, and its text. */
class AlarmsListAdapter(
    private val formatter: AlarmTextFormatter,
    private val utils: AlarmUtils,
    private val viewModel: CalendarViewModel
) : RecyclerView.Adapter<AlarmsListAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * An unset LiveData gives an empty list, so the count stays 0 until the alarms load.
     */
    private val alarms get() = viewModel.notifications.value.orEmpty()

    override fun getItemCount() = alarms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        val padding = utils.dpToPx(parent.context, 8)
        setPadding(padding, padding, padding, padding)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val alarm = alarms[position]
        // The date shown is the next ring after the moment of binding, so it moves on only when
        // the row is rebound.
        holder.text.text = "${formatter.formatDate(Date(formatter.nextOccurrenceMillis(alarm)))} ${formatter.formatTime(alarm)} ${alarm.text}"
        holder.text.alpha = if (alarm.isTurn) 1f else 0.5f
    }
}
