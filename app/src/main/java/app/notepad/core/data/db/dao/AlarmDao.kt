/*
 * Declares the alarm table operations; AlarmDao_Impl implements them on DaoImpl, whose insert
 * replaces a conflicting row.
 */
package app.notepad.core.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import info.weldanix.notepad_alarmclock.common.model.Alarm

@Dao
interface AlarmDao {
    fun insert(item: Alarm)
    fun delete(alarm: Alarm)
    fun getAlarm(id: Long): Alarm?
    fun getAlarmList(): List<Alarm>
    fun getAlarms(): LiveData<List<Alarm>>
    fun getAlarmsForNote(noteId: Long): List<Alarm>
}
