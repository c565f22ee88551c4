package info.weldanix.notepad_alarmclock.storage

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.room.Room
import app.modules.common.AlarmTextFormatter
import info.weldanix.notepad_alarmclock.App
import info.weldanix.notepad_alarmclock.common.data.NotepadDb
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.ListItem
import info.weldanix.notepad_alarmclock.notification.notification_system.AlarmReceiver

/** The app's storage: the database and the file, list-item and alarm operations on it. */
object AlarmRepository {
    const val DATABASE_NAME = "notepad.db"

    lateinit var database: NotepadDb

    /** Opens the database file (closing one opened before); queries run on the calling thread. */
    fun open(context: Context): NotepadDb {
        if (::database.isInitialized) database.close()
        database = Room.databaseBuilder(context, NotepadDb::class.java, DATABASE_NAME)
            .allowMainThreadQueries()
            .setQueryExecutor { it.run() }
            .build()
        return database
    }

    fun getFile(id: Long) = database.fileDao.getFile(id)

    fun getFiles(parentId: Long) = database.fileDao.getFiles(parentId)

    fun saveFile(file: File) = database.fileDao.insert(file)

    /** Deletes the file for good, with its alarms (unscheduled first). */
    fun deleteFile(file: File) {
        database.alarmDao.getAlarmsForNote(file.id).forEach { cancel(it); database.alarmDao.delete(it) }
        database.fileDao.delete(file)
    }

    fun getListItems(listId: Long) = database.listItemDao.getItems(listId)

    fun saveListItem(item: ListItem) = database.listItemDao.insert(item)

    fun deleteListItem(item: ListItem) = database.listItemDao.delete(item)

    const val ALARM_ID = "info.weldanix.notepad.storage.ALARM_ID"

    /** Stores the alarm and schedules it (or unschedules it when it is off). */
    fun saveAlarm(alarm: Alarm) {
        database.alarmDao.insert(alarm)
        schedule(alarm)
    }

    /** Sets the alarm's next time with AlarmManager; one that is off, or a one-time alarm gone by, is unscheduled. */
    fun schedule(alarm: Alarm) {
        val time = AlarmTextFormatter.nextOccurrenceMillis(alarm)
        if (alarm.isTurn && time > System.currentTimeMillis())
            alarmManager().setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmIntent(alarm.id))
        else cancel(alarm)
    }

    fun cancel(alarm: Alarm) = alarmManager().cancel(alarmIntent(alarm.id))

    fun scheduleAlarmForNote(noteId: Long) = database.alarmDao.getAlarmsForNote(noteId).forEach(::schedule)

    private fun alarmManager() = App.context.getSystemService(AlarmManager::class.java)

    private fun alarmIntent(id: Long) = PendingIntent.getBroadcast(
        App.context, id.toInt(), Intent(App.context, AlarmReceiver::class.java).putExtra(ALARM_ID, id),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
