/*
 * Plays an alarm's melody while something is bound: onBind loads the alarm by the intent's id and
 * starts a looping MediaPlayer, and the returned binder hands out the service itself so the caller
 * can mute it. Both the STOP_ALARM receiver, which lives from onCreate to onDestroy, and onDestroy
 * end playback through stop.
 */
package alarmclock.app.core.notification

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** Plays the melody of the alarm (ALARM_ID extra) while the ringing screen is bound; stops on the STOP_ALARM_EXTRA broadcast. */
class WakeUpService : Service() {

    inner class WakeUpBinder : Binder() {
        val service get() = this@WakeUpService
    }

    var player: MediaPlayer? = null
        private set

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = stop()
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(stopReceiver, IntentFilter(STOP_ALARM))
    }

    override fun onBind(intent: Intent): IBinder {
        val alarm = AlarmRepository.database.alarmDao.getAlarm(intent.getLongExtra(AlarmRepository.ALARM_ID, 0))
        // With no alarm for the id, or when MediaPlayer.create gives null, player stays null and
        // the binder is still returned, so the screen opens silently.
        player = alarm?.let { MediaPlayer.create(this, Uri.parse(it.melody)) }?.apply {
            isLooping = true
            start()
        }
        return WakeUpBinder()
    }

    /**
     * Volume 0 silences without pausing, so unmuting resumes where the loop is; with no player it
     * does nothing.
     */
    fun setMuted(muted: Boolean) = (if (muted) 0f else 1f).let { player?.setVolume(it, it) }

    fun stop() {
        player?.release()
        // Clearing the field makes a second stop, as from onDestroy after the broadcast, do
        // nothing.
        player = null
    }

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        stop()
        super.onDestroy()
    }

    companion object {
        const val STOP_ALARM = "STOP_ALARM_EXTRA"
    }
}
