package info.weldanix.notepad_alarmclock

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Started on top of a cleared task, it finishes that task: the app closes. */
class ExitActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAndRemoveTask()
    }

    companion object {
        fun exitApplication(activity: Activity) = activity.startActivity(Intent(activity, ExitActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION))
    }
}
