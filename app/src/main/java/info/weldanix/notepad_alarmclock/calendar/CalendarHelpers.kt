package info.weldanix.notepad_alarmclock.calendar

import app.modules.common.AlarmTextFormatter
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils

/** The helpers CalendarActivity hands to its AlarmsListAdapter. */
val alarmTextFormatter = AlarmTextFormatter
val alarmUtils = AlarmUtils
