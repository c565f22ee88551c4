package info.weldanix.notepad_alarmclock.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

/** The app's screens: an AppCompatActivity with its view model. */
abstract class BaseActivity : AppCompatActivity() {
    abstract val viewModel: ViewModel
}
