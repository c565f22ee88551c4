/*
 * Shows a full-screen alarm screen that can appear over the lock screen and keep the display on.
 * It fills its text views from the ringing alarm and its attached note, and lets the user stop the
 * alarm by swiping. In onCreate the activity binds the view model's state, alarm, file and
 * close-event LiveData to observer classes, each of which receives the activity.
 * fillNotificationViews is a static entry point that writes the alarm description, the alarm text
 * and the note text into the layout. A swipe broadcasts a stop action, unbinds the service at most
 * once and marks the state finished.
 */
package info.weldanix.notepad_alarmclock.notification

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import app.modules.common.AlarmTextFormatter
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import alarmclock.app.core.notification.AlarmObserver
import alarmclock.app.core.notification.AlarmViewModel
import alarmclock.app.core.notification.AlarmViewModelProviderFactory
import info.weldanix.notepad_alarmclock.view.BaseActivity
import alarmclock.app.core.notification.CloseObserver
import alarmclock.app.core.notification.FileObserver
import alarmclock.app.core.notification.MuteSoundClickListener
import alarmclock.app.core.notification.StateObserver
import alarmclock.app.core.notification.WakeUpService
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.AlarmKt
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.view.custom.SwipeView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationActivity : BaseActivity(), SwipeView.SwipeListener {

    lateinit var viewModelFactory: AlarmViewModel.Factory

    /**
     * The view model is built lazily from this activity and its intent extras. Its first access is
     * the observe call in onCreate, so the extras present at that point are the ones used.
     */
    override val viewModel: AlarmViewModel by viewModels<AlarmViewModel> {
        AlarmViewModelProviderFactory(this, intent.extras, this)
    }

    companion object {
        @JvmStatic
        fun fillNotificationViews(activity: NotificationActivity, alarm: Alarm? = null, file: File? = null) {
            alarm?.let {
                // Every type except every-day formats it.date with a pattern that ends in a space.
                // That pattern is "dd-MM-yyyy HH:mm " in 24-hour mode and "dd-MM-yyyy hh:mm a "
                // otherwise. An unknown type yields an empty string, which still overwrites the
                // type view.
                val message = when (it.type) {
                    AlarmKt.ALARM_ONE_TIME -> {
                        String.format(activity.getString(R.string.onetime_alarm_info),
                            SimpleDateFormat("dd-MM-yyyy ${
                                if(AppSettings.is24HourFormat())"HH:mm " else "hh:mm a "
                            }", Locale.getDefault()).format(it.date))
                    }
                    // Every-day alarms ignore it.date. They show the time and the next occurrence
                    // that AlarmTextFormatter computes from the alarm.
                    AlarmKt.ALARM_EVERY_DAY -> {
                        String.format(activity.getString(R.string.everyday_alarm_info),
                            AlarmTextFormatter.formatTime(it),
                            AlarmTextFormatter.formatDate(Date(AlarmTextFormatter.nextOccurrenceMillis(it))))
                    }
                    AlarmKt.ALARM_EVERY_WEEK -> {
                        String.format(activity.getString(R.string.everyweek_alarm_info),
                            SimpleDateFormat("dd-MM-yyyy ${
                                if(AppSettings.is24HourFormat())"HH:mm " else "hh:mm a "
                            }", Locale.getDefault()).format(it.date))
                    }
                    AlarmKt.ALARM_EVERY_MONTH -> {
                        String.format(activity.getString(R.string.everymonth_alarm_info),
                            SimpleDateFormat("dd-MM-yyyy ${
                                if(AppSettings.is24HourFormat())"HH:mm " else "hh:mm a "
                            }", Locale.getDefault()).format(it.date))
                    }
                    AlarmKt.ALARM_EVERY_YEAR -> {
                        String.format(activity.getString(R.string.everyyear_alarm_info),
                            SimpleDateFormat("dd-MM-yyyy ${
                                if(AppSettings.is24HourFormat())"HH:mm " else "hh:mm a "
                            }", Locale.getDefault()).format(it.date))
                    }
                    AlarmKt.ALARM_CUSTOM_PERIOD -> {
                        // The custom interval count is followed by a unit word. Any unit other
                        // than minutes, hours or days falls through to weeks.
                        String.format(activity.getString(R.string.custom_interval_alarm_info_calendar), it.customInterval,
                            when(it.customPeriodTimeUnit) {
                                AlarmKt.ALARM_CUSTOM_PERIOD_MINUTES -> activity.getString(R.string.minutes)
                                AlarmKt.ALARM_CUSTOM_PERIOD_HOURS -> activity.getString(R.string.hours)
                                AlarmKt.ALARM_CUSTOM_PERIOD_DAYS -> activity.getString(R.string.days)
                                else -> activity.getString(R.string.weeks)
                            },
                            SimpleDateFormat("dd-MM-yyyy ${
                                if(AppSettings.is24HourFormat())"HH:mm " else "hh:mm a "
                            }", Locale.getDefault()).format(it.date))
                    }
                    else -> ""
                }
                // This view is written whenever an alarm is given, even when the message is empty.
                val typeTV = activity.findViewById<TextView>(R.id.type_notification_tv)
                typeTV.setText(message)

                val alarmContent = it.text
                // Text that is blank after trimming leaves the content view at whatever visibility
                // the layout gives it.
                if (alarmContent.trim().isNotEmpty()) {
                    val alarmContentTV = activity.findViewById<TextView>(R.id.alarm_content_tv)
                    alarmContentTV.setText(it.text)
                    activity.findViewById<TextView>(R.id.alarm_content_tv).setVisibility(View.VISIBLE)
                }
            }
            // The title and simpleContent are each followed by a newline. For example, title "A"
            // and content "B" give "A\nB\n". If both are empty, the note view is not touched.
            file?.let {
                val fileContent = StringBuilder()
                if (it.title.isNotEmpty())
                    fileContent.append(it.title).appendLine()
                if (it.simpleContent.isNotEmpty())
                    fileContent.append(it.simpleContent).appendLine()
                if(fileContent.isNotEmpty()) {
                    val noteContentTv = activity.findViewById<TextView>(R.id.note_content_tv)
                    noteContentTv.setVisibility(View.VISIBLE)
                    noteContentTv.setText(fileContent.toString())
                }
            }
        }
    }

    /**
     * The lock-screen and wake flags are applied before super.onCreate so the window is shown over
     * the keyguard. API 27 and above use setShowWhenLocked and setTurnScreenOn. Older versions
     * rely on the equivalent window flags, including dismissing the keyguard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        }
        super.onCreate(savedInstanceState)
        // The layout must be set before the observers and listeners below look up views by id.
        setContentView(R.layout.activity_notification)

        // Each observer is tied to this activity's lifecycle, so it only receives updates while
        // the activity is started.
        viewModel.state.observe(this, StateObserver(this))
        viewModel.alarm.observe(this, AlarmObserver(this))
        viewModel.file.observe(this, FileObserver(this))
        viewModel.closeEvent.observe(this, CloseObserver(this))
        findViewById<ImageView>(R.id.mute_sound_iv).setOnClickListener(MuteSoundClickListener(this))
        findViewById<SwipeView>(R.id.swipe_view).setSwipeListener(this)
    }

    override fun onSwipeDismiss() {
        val model = viewModel
        // The stop action is sent as a broadcast through the view model's wakeUpService context.
        model.wakeUpService.sendBroadcast(Intent().apply { action = WakeUpService.STOP_ALARM })
        // The flag is set before unbinding so the connection is unbound only once. Unbinding a
        // connection that is no longer bound throws.
        if (!model.serviceUnbound) {
            model.serviceUnbound = true
            model.context.unbindService(model.serviceConnection)
        }
        // The current state is copied with only isFinished changed, and the new value is posted to
        // the observed state.
        model.state.value = model.currentState().copy(isFinished = true)
    }

    // Back navigation is disabled while the alarm is shown.
    override fun onBackPressed() {
    }

    /**
     * onResume repeats the onCreate window setup, so the screen is again shown over the lock
     * screen and kept on each time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_FULLSCREEN
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        }
    }
}
