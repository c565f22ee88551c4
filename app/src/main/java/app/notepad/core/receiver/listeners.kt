package app.notepad.core.receiver

import android.content.Intent
import android.view.View
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.utils.RootController
import info.weldanix.notepad_alarmclock.data_receiver.DataReceiverActivity
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

class TextTypeClickListener(private val activity: DataReceiverActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.showTextData()
}

class LinkTypeClickListener(private val activity: DataReceiverActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.showLinkData()
}

/** Opens a new note holding the shared text, as a link when the link view is shown. */
class NewNoteClickListener(private val activity: DataReceiverActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, NoteActivity::class.java).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, activity.subject).putExtra(Intent.EXTRA_TEXT, activity.linkAddress)
            .putExtra("OUTER_DATA_TO_LINK", activity.linkShown).putExtra("info.weldanix.notepad.storage.PARENT_ID", 1L))
        activity.finish()
    }
}

/** Shows the notes to choose from in the screen's container. */
class OldNoteClickListener(private val activity: DataReceiverActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, ChooseNoteFragment()).commit()
    }
}

/** Adds the shared subject and text to the note chosen, stores it and closes the screen. */
class ReceiverDataListener(private val activity: DataReceiverActivity) : RootController.Listener {
    override fun onResult(result: Any) {
        if (result !is File) return
        val text = listOfNotNull(activity.subject?.takeIf { it.isNotBlank() }, activity.linkAddress).joinToString("\n")
        result.content += (if (result.isRichMode) "<br>" else "\n") + text
        result.simpleContent += "\n" + text
        result.dateLastChange = System.currentTimeMillis()
        AlarmRepository.saveFile(result)
        activity.finish()
    }
}
