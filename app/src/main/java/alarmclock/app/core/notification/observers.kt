/*
 * Wires NotificationActivity to AlarmViewModel: the factory makes the model from the saved state,
 * each observer turns one LiveData into view changes, and the mute button's listener writes a new
 * State. State flows one way: the listener sets it, and StateObserver passes the mute flag to the
 * bound WakeUpService and redraws the icon.
 */
package alarmclock.app.core.notification

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.notification.NotificationActivity

/** Makes the AlarmViewModel through the activity's AlarmViewModel.Factory, with the intent's extras as its saved state. */
class AlarmViewModelProviderFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?, private val activity: NotificationActivity) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The factory is stored on the activity before it is used, so activity.viewModelFactory is
        // set whenever a model is made; key and modelClass do not affect the result.
        activity.viewModelFactory = AlarmViewModel.Factory { AlarmViewModel(it, activity.applicationContext) }
        return activity.viewModelFactory.create(handle) as T
    }
}

/** Mutes or unmutes the melody, shows the mute state, and closes the screen once it is finished. */
class StateObserver(private val activity: NotificationActivity) : Observer<AlarmViewModel.State> {
    /**
     * Before the service is connected wakeUpService is not a WakeUpService, the cast gives null,
     * and only the icon changes.
     */
    override fun onChanged(state: AlarmViewModel.State) {
        (activity.viewModel.wakeUpService as? WakeUpService)?.setMuted(state.isMuted)
        activity.findViewById<ImageView>(R.id.mute_sound_iv).setImageResource(
            if (state.isMuted) R.drawable.switch_off else R.drawable.switch_on
        )
        if (state.isFinished) activity.finish()
    }
}

class AlarmObserver(private val activity: NotificationActivity) : Observer<Alarm> {
    override fun onChanged(alarm: Alarm) = NotificationActivity.fillNotificationViews(activity, alarm)
}

class FileObserver(private val activity: NotificationActivity) : Observer<File> {
    override fun onChanged(file: File) = NotificationActivity.fillNotificationViews(activity, file = file)
}

/** Stops and closes the screen as a swipe does. */
class CloseObserver(private val activity: NotificationActivity) : Observer<Boolean> {
    override fun onChanged(close: Boolean) {
        // Only true acts; AlarmViewModel only ever sets true.
        if (close) activity.onSwipeDismiss()
    }
}

class MuteSoundClickListener(private val activity: NotificationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val model = activity.viewModel
        // Copying keeps isFinished as it was and flips only isMuted; the new value reaches
        // StateObserver, which applies the volume and the icon.
        model.state.value = model.currentState().let { it.copy(isMuted = !it.isMuted) }
    }
}
