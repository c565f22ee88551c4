/*
 * Sets the static context, opens AlarmRepository and, on Android O and above, creates two channels
 * that share a name but differ in importance.
 */
package info.weldanix.notepad_alarmclock

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** The application: holds the app context, opens the database and creates the notification channels. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because code such as NotificationHelper reads App.context. Reading the
        // lateinit before this line throws.
        context = this
        AlarmRepository.open(this)
        // Channels exist only from API 26. On older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannels(listOf(
                NotificationChannel(CHANNEL_NORMAL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel(CHANNEL_HIGH, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            ))
        }
    }

    companion object {
        const val CHANNEL_NORMAL = "notepad_channel_normal"
        const val CHANNEL_HIGH = "notepad_channel_high"

        lateinit var context: Context
    }
}
