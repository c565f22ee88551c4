/*
 * Handles the broadcast for one alarm id. It looks up the alarm, posts a high-priority
 * notification keyed by that id, starts the alarm screen directly, and then has the repository
 * schedule the alarm again. The same id serves as the notification id and as the request code of
 * both pending intents, so a later ring of the same alarm replaces them instead of adding more.
 */
package info.weldanix.notepad_alarmclock.notification.notification_system

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.modules.common.AlarmTextFormatter
import info.weldanix.notepad_alarmclock.App
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.notification.NotificationActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** Rings a due alarm: opens NotificationActivity, shows a notification with a "cancel" action, and schedules the next time. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getLongExtra(AlarmRepository.ALARM_ID, 0)
        // A missing extra gives id 0. An id with no stored alarm returns here, so nothing is shown
        // and nothing is rescheduled.
        val alarm = AlarmRepository.database.alarmDao.getAlarm(id) ?: return
        val screen = Intent(context, NotificationActivity::class.java).putExtra(AlarmRepository.ALARM_ID, id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val cancel = Intent(context, AlarmNotificationCancelService::class.java).setAction("CancelALARM")
            .putExtra(AlarmRepository.ALARM_ID, id)
        // FLAG_UPDATE_CURRENT makes a pending intent with the same request code carry the newest
        // extras.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // id.toInt() keeps only the low 32 bits of the Long id; for example, 4294967297 becomes 1.
        NotificationManagerCompat.from(context).notify(id.toInt(), NotificationCompat.Builder(context, App.CHANNEL_HIGH)
            .setSmallIcon(R.drawable.ic_edit)
            .setContentTitle(AlarmTextFormatter.formatTime(alarm))
            .setContentText(alarm.text)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(PendingIntent.getActivity(context, id.toInt(), screen, flags), true)
            .addAction(0, context.getString(R.string.alarm_cancel), PendingIntent.getService(context, id.toInt(), cancel, flags))
            .build())
        context.startActivity(screen)
        // Runs after the screen is started, and uses the alarm as it was read at the top of this
        // method.
        AlarmRepository.schedule(alarm)
    }
}
