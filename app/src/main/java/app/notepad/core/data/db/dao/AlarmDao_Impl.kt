/*
 * Maps Alarm to and from the alarms table: read builds an Alarm from a cursor row by column name,
 * values returns the same fields in column-list order, and each lookup hands its SQL to DaoImpl's
 * query, live or execute.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.EnumDaysConverter
import java.util.Date

/**
 * This order must match values, or insert puts fields into the wrong columns.
 */
class AlarmDao_Impl(db: RoomDatabase) : DaoImpl<Alarm>(db, "alarms", listOf(
    "id", "noteId", "position", "date", "text", "noteInfo", "type", "isTurn", "melody", "smoothVolumeUp",
    "minute", "hour", "isSingle", "showInCalendar", "customInterval", "customPeriodTimeUnit", "activeDay"
)), AlarmDao {
    private val days = EnumDaysConverter()

    /**
     * date is stored as epoch milliseconds, flags as 0 or 1, and activeDay as the converter's
     * string.
     */
    override fun read(c: Cursor) = Alarm(
        c.long("id"), c.long("noteId"), c.int("position"), Date(c.long("date")), c.str("text"), c.str("noteInfo"),
        c.int("type"), c.bool("isTurn"), c.str("melody"), c.bool("smoothVolumeUp"), c.int("minute"), c.int("hour"),
        c.bool("isSingle"), c.bool("showInCalendar"), c.int("customInterval"), c.int("customPeriodTimeUnit"),
        days.restoreDays(c.str("activeDay"))
    )

    override fun values(item: Alarm) = with(item) {
        arrayOf<Any?>(id, noteId, position, date.time, text, noteInfo, type, isTurn, melody, smoothVolumeUp,
            minute, hour, isSingle, showInCalendar, customInterval, customPeriodTimeUnit, days.saveDaysToString(activeDay))
    }

    override fun delete(alarm: Alarm) = execute("DELETE FROM alarms WHERE id = ?", alarm.id)

    /**
     * Gives null when no row has the id.
     */
    override fun getAlarm(id: Long) = query("SELECT * FROM alarms WHERE id = ?", id).firstOrNull()

    override fun getAlarmList() = query("SELECT * FROM alarms")

    override fun getAlarms() = live("SELECT * FROM alarms")

    override fun getAlarmsForNote(noteId: Long) = query("SELECT * FROM alarms WHERE noteId = ?", noteId)
}
