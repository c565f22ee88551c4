package app.notepad.core.receiver

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils

/** Base of the screen that receives text shared from other apps: it takes the chosen theme. */
open class ReceiverBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AlarmUtils.getThemeStyle(AppSettings.getThemeId()))
        super.onCreate(savedInstanceState)
    }
}
