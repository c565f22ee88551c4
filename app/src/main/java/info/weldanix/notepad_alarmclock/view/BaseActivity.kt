package info.weldanix.notepad_alarmclock.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils

/** The app's screens: an AppCompatActivity with its view model, shown in the stored theme. */
abstract class BaseActivity : AppCompatActivity() {
    abstract val viewModel: ViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AlarmUtils.getThemeStyle(AppSettings.getThemeId()))
        super.onCreate(savedInstanceState)
    }
}
