package app.modules.common

import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.AlarmKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Alarm times as text, and the next time an alarm rings by its repeat kind (AlarmKt). */
object AlarmTextFormatter {

    fun formatTime(alarm: Alarm): String =
        SimpleDateFormat(if (AppSettings.is24HourFormat()) "HH:mm" else "hh:mm a", Locale.getDefault()).format(alarm.date)

    fun formatDate(date: Date): String = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date)

    /** The first time after [now] that the alarm rings: a one-time alarm's date, else its date moved on by whole periods. */
    fun nextOccurrenceMillis(alarm: Alarm, now: Long = System.currentTimeMillis()): Long {
        val field = when (alarm.type) {
            AlarmKt.ALARM_EVERY_DAY -> Calendar.DAY_OF_YEAR
            AlarmKt.ALARM_EVERY_WEEK -> Calendar.WEEK_OF_YEAR
            AlarmKt.ALARM_EVERY_MONTH -> Calendar.MONTH
            AlarmKt.ALARM_EVERY_YEAR -> Calendar.YEAR
            AlarmKt.ALARM_CUSTOM_PERIOD -> when (alarm.customPeriodTimeUnit) {
                AlarmKt.ALARM_CUSTOM_PERIOD_MINUTES -> Calendar.MINUTE
                AlarmKt.ALARM_CUSTOM_PERIOD_HOURS -> Calendar.HOUR_OF_DAY
                AlarmKt.ALARM_CUSTOM_PERIOD_DAYS -> Calendar.DAY_OF_YEAR
                else -> Calendar.WEEK_OF_YEAR
            }
            else -> return alarm.date.time
        }
        val step = if (alarm.type == AlarmKt.ALARM_CUSTOM_PERIOD) maxOf(alarm.customInterval, 1) else 1
        val calendar = Calendar.getInstance().apply { time = alarm.date }
        while (calendar.timeInMillis <= now) calendar.add(field, step)
        return calendar.timeInMillis
    }
}
