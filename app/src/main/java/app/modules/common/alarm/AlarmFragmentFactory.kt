/*
 * Opens and runs the alarm-create screen: newInstance packs the ids, repeat kind and text into
 * arguments, and onViewCreated reads them back, loads the stored alarm for the id if any, presets
 * the pickers from it, and on save writes the edited copy or a new alarm through
 * AlarmRepository.saveAlarm before popping the back stack.
 */
package app.modules.common.alarm

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TimePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import java.util.Calendar
import java.util.GregorianCalendar

/** Makes the alarm-create screen for an alarm id (-1: a new alarm), a note id (-1: none), a repeat kind and a text. */
object AlarmFragmentFactory {
    fun newInstance(alarmId: Long, noteId: Long, type: Int, text: String): Fragment = AlarmCreateFragment().apply {
        // These keys are the ones onViewCreated reads, so renaming one needs both places.
        arguments = bundleOf("alarmId" to alarmId, "noteId" to noteId, "type" to type, "text" to text)
    }
}

/** Picks an alarm's text, repeat kind, date and time (a stored alarm's own at first), then stores and schedules it and closes. */
class AlarmCreateFragment : Fragment(R.layout.fragment_alarm_create) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // An id of -1, or any id with no row, gives null: the screen then starts blank and save
        // builds a new Alarm.
        val stored = AlarmRepository.database.alarmDao.getAlarm(args.getLong("alarmId"))
        val text = view.findViewById<EditText>(R.id.alarm_text_et).apply { setText(args.getString("text")) }
        // Text and repeat kind always come from the arguments, even for a stored alarm.
        val type = view.findViewById<Spinner>(R.id.alarm_type_sp).apply { setSelection(args.getInt("type")) }
        // Left empty for a new alarm, so save falls back to an interval of 3.
        val interval = view.findViewById<EditText>(R.id.alarm_interval_et).apply { stored?.let { setText(it.customInterval.toString()) } }
        val unit = view.findViewById<Spinner>(R.id.alarm_unit_sp).apply { setSelection(stored?.customPeriodTimeUnit ?: 1) }
        val date = view.findViewById<DatePicker>(R.id.alarm_date_dp)
        val time = view.findViewById<TimePicker>(R.id.alarm_time_tp).apply { setIs24HourView(AppSettings.is24HourFormat()) }
        // Only a stored alarm moves the pickers; otherwise they keep the platform defaults of the
        // current date and time.
        stored?.let { Calendar.getInstance().apply { timeInMillis = it.date.time } }?.run {
            date.updateDate(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH))
            time.hour = get(Calendar.HOUR_OF_DAY)
            time.minute = get(Calendar.MINUTE)
        }
        view.findViewById<View>(R.id.alarm_save_btn).setOnClickListener {
            // Copying the stored alarm keeps the fields this screen does not edit, and every save
            // sets isTurn. DatePicker months are 0-based like GregorianCalendar's, so month 2
            // means March in both.
            AlarmRepository.saveAlarm((stored ?: Alarm(noteId = args.getLong("noteId"), position = 0)).copy(
                date = GregorianCalendar(date.year, date.month, date.dayOfMonth, time.hour, time.minute).time,
                text = text.text.toString(), type = type.selectedItemPosition, isTurn = true, minute = time.minute, hour = time.hour,
                customInterval = interval.text.toString().toIntOrNull() ?: 3, customPeriodTimeUnit = unit.selectedItemPosition
            ))
            parentFragmentManager.popBackStack()
        }
    }
}
