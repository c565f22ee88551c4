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
import java.util.Date
import java.util.GregorianCalendar

/** Makes the alarm-create screen for an alarm id (-1: a new alarm), a note id (-1: none), a repeat kind and a text. */
object AlarmFragmentFactory {
    fun newInstance(alarmId: Long, noteId: Long, type: Int, text: String): Fragment = AlarmCreateFragment().apply {
        arguments = bundleOf("alarmId" to alarmId, "noteId" to noteId, "type" to type, "text" to text)
    }
}

/** Picks an alarm's text, repeat kind, date and time, then stores and schedules it and closes. */
class AlarmCreateFragment : Fragment(R.layout.fragment_alarm_create) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val text = view.findViewById<EditText>(R.id.alarm_text_et).apply { setText(args.getString("text")) }
        val type = view.findViewById<Spinner>(R.id.alarm_type_sp).apply { setSelection(args.getInt("type")) }
        val interval = view.findViewById<EditText>(R.id.alarm_interval_et)
        val unit = view.findViewById<Spinner>(R.id.alarm_unit_sp).apply { setSelection(1) }
        val date = view.findViewById<DatePicker>(R.id.alarm_date_dp)
        val time = view.findViewById<TimePicker>(R.id.alarm_time_tp).apply { setIs24HourView(AppSettings.is24HourFormat()) }
        view.findViewById<View>(R.id.alarm_save_btn).setOnClickListener {
            val alarmId = args.getLong("alarmId")
            AlarmRepository.saveAlarm(Alarm(
                id = if (alarmId == -1L) Date().time else alarmId, noteId = args.getLong("noteId"), position = 0,
                date = GregorianCalendar(date.year, date.month, date.dayOfMonth, time.hour, time.minute).time,
                text = text.text.toString(), type = type.selectedItemPosition, minute = time.minute, hour = time.hour,
                customInterval = interval.text.toString().toIntOrNull() ?: 3, customPeriodTimeUnit = unit.selectedItemPosition
            ))
            parentFragmentManager.popBackStack()
        }
    }
}
