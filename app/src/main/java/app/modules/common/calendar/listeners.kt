/*
 * Event handlers for CalendarActivity: the year buttons step a year counter shared with the
 * activity and call CalendarViewModel.showYear, ShownRangeObserver then re-inits the picker and
 * the year label from the new range, and the alarm observers refresh the marked days and the list
 * when the stored alarms change. The Ref and Calendar are shared objects, so a change made in one
 * listener is seen by every holder.
 */
package app.modules.common.calendar

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.squareup.timessquare.CalendarPickerView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.calendar.CalendarActivity
import info.weldanix.notepad_alarmclock.common.model.Alarm
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

/** Day clicks select nothing: the calendar only shows the alarm days. */
class CellClickInterceptor(@Suppress("UNUSED_PARAMETER") activity: CalendarActivity) : CalendarPickerView.CellClickInterceptor {
    /**
     * Returning true marks the click as handled, so the picker does not select the date.
     */
    override fun onCellClicked(date: Date) = true
}

class AddAlarmClickListener(private val activity: CalendarActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.openAlarmCreateFragment()
}

/** Scrolls the calendar to today. */
class HomeCalendarClickListener(private val activity: CalendarActivity, private val calendar: Calendar) : View.OnClickListener {
    override fun onClick(v: View) {
        // Moves the passed calendar itself to now; any holder of the same instance sees the new
        // time.
        calendar.timeInMillis = System.currentTimeMillis()
        activity.findViewById<CalendarPickerView>(R.id.calendar_view).scrollToDate(calendar.time)
    }
}

/** Moves to the year before, but not before the current year. */
class PrevYearListener(private val activity: CalendarActivity, private val year: Ref.IntRef, private val calendar: Calendar) : View.OnClickListener {
    override fun onClick(v: View) {
        // The lower bound is the year held in [calendar]: with it at year Y and the counter at
        // Y+1, one click shows Y and the next does nothing. The counter is decremented before
        // showYear reads it.
        if (year.element > calendar.get(Calendar.YEAR)) activity.viewModel.showYear(--year.element)
    }
}

class NextYearListener(private val activity: CalendarActivity, private val year: Ref.IntRef) : View.OnClickListener {
    /**
     * There is no upper bound.
     */
    override fun onClick(v: View) = activity.viewModel.showYear(++year.element)
}

/** Shows the range of the year moved to. */
class ShownRangeObserver(private val activity: CalendarActivity) : Observer<Pair<Date, Date>> {
    override fun onChanged(range: Pair<Date, Date>) {
        activity.findViewById<CalendarPickerView>(R.id.calendar_view).init(range.first, range.second)
        // The label reads the range's end, which showYear sets to December 31 of the shown year.
        activity.findViewById<TextView>(R.id.year_tv).text =
            Calendar.getInstance().apply { time = range.second }.get(Calendar.YEAR).toString()
    }
}

class AlarmDatesObserver(private val activity: CalendarActivity) : Observer<List<Alarm>> {
    override fun onChanged(alarms: List<Alarm>) = activity.collectAlarmDates(alarms)
}

class NotificationsObserver(private val activity: CalendarActivity) : Observer<List<Alarm>> {
    @Suppress("NotifyDataSetChanged")
    override fun onChanged(alarms: List<Alarm>) {
        // The adapter reads the model's list itself, so the new list need not be passed on.
        activity.findViewById<RecyclerView>(R.id.alarms_rv).adapter?.notifyDataSetChanged()
    }
}
