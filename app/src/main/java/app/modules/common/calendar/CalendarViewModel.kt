package app.modules.common.calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import java.util.Calendar
import java.util.Date

/** The calendar's data: the stored alarms (for the marked days and the list) and the range of the year moved to. */
class CalendarViewModel : ViewModel() {
    private val alarms = AlarmRepository.database.alarmDao.getAlarms()

    /** The first and last day shown, set when the year moves. */
    val shownRange = MutableLiveData<Pair<Date, Date>>()

    val alarmDates: LiveData<List<Alarm>> = Transformations.map(alarms) { list -> list.filter { it.showInCalendar } }

    val notifications: LiveData<List<Alarm>> = alarms

    /** Shows [year]: from today in the current year, else from January 1, up to December 31. */
    fun showYear(year: Int) {
        val first = Calendar.getInstance()
        if (first.get(Calendar.YEAR) != year) first.set(year, Calendar.JANUARY, 1)
        val last = Calendar.getInstance().apply { set(year, Calendar.DECEMBER, 31) }
        shownRange.value = first.time to last.time
    }
}
