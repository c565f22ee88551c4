package app.notepad.core.notification.system

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import kotlinx.coroutines.CoroutineScope

/** The "cancel" of an alarm's notification: turns the stored alarm off, unschedules it and removes the notification. */
class CancelAlarmTask(private val alarmId: Long, private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val alarm = AlarmRepository.database.alarmDao.getAlarm(alarmId) ?: return
        alarm.isTurn = false
        AlarmRepository.saveAlarm(alarm)
        NotificationManagerCompat.from(context).cancel(alarmId.toInt())
    }
}

/** Schedules every stored alarm again (AlarmManager forgets them on a reboot). */
object RebootAlarmObserver : Observer<List<Alarm>> {
    override fun onChanged(alarms: List<Alarm>) = alarms.forEach(AlarmRepository::schedule)
}
