/*
 * Holds one alarm linked to a note as a row of the alarms table; defaults are read when the object
 * is built, so a new alarm rings at the current hour and minute on all seven days.
 */
package info.weldanix.notepad_alarmclock.common.model

import java.util.Date
import java.util.GregorianCalendar
import androidx.room.Entity

/**
 * The default id is the creation time in milliseconds, so alarms built in the same millisecond
 * share it.
 */
@Entity(tableName = "alarms")
data class Alarm(
        var id: Long = Date().time,
        var noteId: Long,
        var position: Int,
        var date: Date = Date(),
        var text: String = "",
        var noteInfo: String = "",
        var type: Int = 0,
        var isTurn: Boolean = true,
        var melody: String = "android.resource://info.weldanix.notepad_alarmclock/raw/space",
        var smoothVolumeUp: Boolean = true,
        var minute: Int = GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE),
        var hour: Int = GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY),
        var isSingle: Boolean = false,
        var showInCalendar: Boolean = true,
        val customInterval: Int = 3,
        val customPeriodTimeUnit: Int = 1,
        var activeDay: Set<DayOfWeek> = setOf(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY),

)
