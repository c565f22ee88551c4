/*
 * Backs the alarm ringing screen: construction reads the alarm id from the saved state, loads that
 * alarm and its note into LiveData, and binds WakeUpService with the same id so the melody plays
 * while the model lives. When no alarm is stored under the id, nothing is bound and closeEvent is
 * set instead; onCleared unbinds at most once.
 */
package alarmclock.app.core.notification

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** The ringing screen's data: the alarm of the ALARM_ID extra, its note, the bound WakeUpService and the screen state. */
class AlarmViewModel(handle: SavedStateHandle, val context: Context) : ViewModel() {

    fun interface Factory {
        fun create(handle: SavedStateHandle): AlarmViewModel
    }

    data class State(val isMuted: Boolean = false, val isFinished: Boolean = false)

    val state = MutableLiveData(State())
    val alarm = MutableLiveData<Alarm>()
    val file = MutableLiveData<File>()
    /** true when the alarm is no longer stored, so the screen closes. */
    val closeEvent = MutableLiveData<Boolean>()
    /** The bound WakeUpService once connected (the app context before). */
    var wakeUpService: Context = context
    var serviceUnbound = false
    val serviceConnection = object : ServiceConnection {
        // Until this runs wakeUpService is still the app context, so code that casts it to
        // WakeUpService gets null and cannot reach the player.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            (binder as? WakeUpService.WakeUpBinder)?.let { wakeUpService = it.service }
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * state starts as State(), so this only throws if null is set later.
     */
    fun currentState() = state.value!!

    init {
        val id = handle.get<Long>(AlarmRepository.ALARM_ID) ?: 0L
        val stored = AlarmRepository.database.alarmDao.getAlarm(id)
        if (stored == null) {
            // Nothing was bound on this path, so marking the service unbound stops onCleared from
            // calling unbindService.
            serviceUnbound = true
            closeEvent.value = true
        } else {
            alarm.value = stored
            AlarmRepository.getFile(stored.noteId)?.let { file.value = it }
            // The id extra lets the service's onBind load the same alarm; BIND_AUTO_CREATE creates
            // the service if it is not running.
            context.bindService(Intent(context, WakeUpService::class.java).putExtra(AlarmRepository.ALARM_ID, id),
                serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onCleared() {
        if (!serviceUnbound) {
            serviceUnbound = true
            context.unbindService(serviceConnection)
        }
    }
}
