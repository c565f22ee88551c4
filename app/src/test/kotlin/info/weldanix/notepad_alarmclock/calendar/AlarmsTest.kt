/*
 * Covers the alarm feature under Robolectric: which calendar days are marked for turned-on alarms,
 * creating and editing alarms through the alarm fragment, a fired alarm ringing in
 * NotificationActivity until a swipe, scheduling at boot, cancelling from the notification, and
 * AlarmTextFormatter.nextOccurrenceMillis for each repeat kind. Alarms go straight into the alarm
 * DAO when only storage matters, or through AlarmRepository.saveAlarm when AlarmManager must hold
 * them too. The shadow AlarmManager then shows what was scheduled and can fire it.
 */
package info.weldanix.notepad_alarmclock.calendar

import alarmclock.app.core.notification.WakeUpService
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import app.modules.common.AlarmTextFormatter
import app.modules.common.alarm.AlarmFragmentFactory
import com.squareup.timessquare.CalendarCellView
import com.squareup.timessquare.CalendarPickerView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.AlarmKt.*
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.notification.NotificationActivity
import info.weldanix.notepad_alarmclock.notification.notification_system.AlarmNotificationCancelService
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Alarms in year + 1 are in the future and those in year - 1 are in the past whatever day the
     * tests run.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)
    private val dao get() = AlarmRepository.database.alarmDao
    private val manager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Months count from 0 as in Calendar and the hour defaults to 10, so day(2, 20) is 20 March at
     * 10:00 this year.
     */
    private fun day(month: Int, day: Int, hour: Int = 10, y: Int = year, min: Int = 0) = GregorianCalendar(y, month, day, hour, min).time
    /**
     * Every alarm gets noteId -1 and position 0; interval and unit matter only for the custom
     * period kind.
     */
    private fun alarm(id: Long, type: Int, date: Date, interval: Int = 3, unit: Int = 1, on: Boolean = true) = Alarm(
        id = id, noteId = -1, position = 0, date = date, type = type, isTurn = on, customInterval = interval, customPeriodTimeUnit = unit
    )
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Polls up to 300 times, draining the main looper and sleeping 10 ms between tries, so it
     * waits about 3 seconds at most; on timeout it returns quietly and leaves the failure to the
     * next assertion.
     */
    private fun until(done: () -> Boolean) {
        repeat(300) { idle(); if (done()) return; Thread.sleep(10) }
    }

    @Test
    fun calendarMarksTheDaysOfTurnedOnAlarmsAndMovesBetweenYears() {
        // Seven alarms of every repeat kind; number 2 is off, and the custom ones repeat every 10
        // days and every 30 minutes.
        listOf(
            alarm(1, ALARM_ONE_TIME, day(2, 20)), alarm(2, ALARM_ONE_TIME, day(2, 21), on = false),
            alarm(3, ALARM_EVERY_WEEK, day(0, 5)), alarm(4, ALARM_EVERY_MONTH, day(1, 3)), alarm(5, ALARM_EVERY_YEAR, day(5, 7)),
            alarm(6, ALARM_CUSTOM_PERIOD, day(7, 2), 10, ALARM_CUSTOM_PERIOD_DAYS),
            alarm(7, ALARM_CUSTOM_PERIOD, day(8, 9), 30, ALARM_CUSTOM_PERIOD_MINUTES)
        ).forEach(dao::insert)
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        // Builds a fresh cell for the day at midnight, runs the calendar's single decorator on it
        // and counts the day as marked when its day number gets a foreground.
        fun marked(month: Int, d: Int): Boolean {
            val cell = CalendarCellView(activity, null).apply { dayOfMonthTextView = TextView(activity); isCurrentMonth = true }
            activity.findViewById<CalendarPickerView>(R.id.calendar_view).decorators.single().decorate(cell, day(month, d, 0))
            return cell.dayOfMonthTextView.foreground != null
        }
        // Marks appear only after the activity has loaded the alarms, so the first expected mark
        // is awaited before any assertion.
        until { marked(2, 20) }
        // Weekly from 5 January marks 12 and 19 January, monthly from 3 February marks 3 April,
        // yearly marks 7 June, every 10 days from 2 August marks 12 and 22 August, and the
        // 30-minute alarm marks its own day, 9 September.
        listOf(2 to 20, 0 to 12, 0 to 19, 1 to 3, 3 to 3, 5 to 7, 7 to 12, 7 to 22, 8 to 9).forEach { (m, d) -> assertTrue(marked(m, d)) }
        // Unmarked: 21 March because that alarm is off, 13 January between weekly steps, 4
        // February, 13 August, and 10 September, the day after the 30-minute alarm's start.
        listOf(2 to 21, 0 to 13, 1 to 4, 7 to 13, 8 to 10).forEach { (m, d) -> assertFalse(marked(m, d)) }
        // The list holds all seven alarms, the one that is off included.
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.alarms_rv).adapter!!.itemCount)

        val yearText = activity.findViewById<TextView>(R.id.year_tv)
        activity.findViewById<View>(R.id.next_year_iv).performClick()
        assertEquals("${year + 1}", yearText.text)
        // The test expects the current year after one step forward and two back, so stepping back
        // stops at the current year.
        repeat(2) { activity.findViewById<View>(R.id.prev_year_iv).performClick() }
        assertEquals("$year", yearText.text)
    }

    @Test
    fun createdAlarmIsStoredAndScheduled() {
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        // Tapping add opens the alarm fragment, found afterwards by its tag once the looper has
        // run the transaction.
        activity.findViewById<View>(R.id.add_alarm_cv).performClick()
        idle()
        val tag = "weldanix.ALARM_CREATE_FRAGMENT"
        val view = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        view.findViewById<EditText>(R.id.alarm_text_et).setText("Dentist")
        // The type is chosen by spinner position, so this relies on positions matching the alarm
        // type codes.
        view.findViewById<Spinner>(R.id.alarm_type_sp).setSelection(ALARM_EVERY_WEEK)
        // A January date of next year keeps the new alarm in the future, so saving both stores and
        // schedules it.
        view.findViewById<DatePicker>(R.id.alarm_date_dp).updateDate(year + 1, 0, 15)
        view.findViewById<TimePicker>(R.id.alarm_time_tp).apply { hour = 9; minute = 30 }
        view.findViewById<View>(R.id.alarm_save_btn).performClick()
        idle()

        val stored = dao.getAlarmList().single()
        assertEquals(listOf("Dentist", ALARM_EVERY_WEEK, day(0, 15, 9, year + 1, 30)),
            listOf(stored.text, stored.type, stored.date))
        // The trigger time equals the stored date, 15 January next year at 9:30, since that first
        // occurrence has not passed.
        assertEquals(stored.date.time, manager.scheduledAlarms.single().triggerAtTime)
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
    }

    @Test
    fun editedAlarmKeepsItsDateAndInterval() {
        // An alarm that is off, repeating every 10 days from 3 February next year at 7:15.
        val old = alarm(9, ALARM_CUSTOM_PERIOD, day(1, 3, 7, year + 1, 15), 10, ALARM_CUSTOM_PERIOD_DAYS, on = false)
        dao.insert(old)
        val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, AlarmFragmentFactory.newInstance(9, -1, old.type, "Renew")).commitNow()
        activity.findViewById<View>(R.id.alarm_save_btn).performClick()
        idle()
        assertEquals(old.copy(text = "Renew", isTurn = true, hour = 7, minute = 15), dao.getAlarmList().single())
    }

    @Test
    fun firedAlarmRingsUntilASwipe() {
        // Gives every media source empty media info so that the shadow MediaPlayer can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val note = File(title = "Health", simpleContent = "pills list")
        AlarmRepository.saveFile(note)
        // Saved through the repository, so it is stored, linked to the note and scheduled for 2
        // January next year.
        AlarmRepository.saveAlarm(alarm(8, ALARM_ONE_TIME, day(0, 2, y = year + 1)).apply { noteId = note.id; text = "Take pills" })
        // Firing the only scheduled alarm delivers its broadcast, which starts
        // NotificationActivity with the intent reused below.
        manager.run { fireAlarm(scheduledAlarms.single()) }
        idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(WakeUpService::class.java).create().get()
        // A bind to WakeUpService is answered with this service's binder, so the test holds the
        // same service whose player rings.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, WakeUpService::class.java), service.onBind(started))
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, started).setup().get()
        val texts = listOf(R.id.type_notification_tv, R.id.alarm_content_tv, R.id.note_content_tv).map { activity.findViewById<TextView>(it).text }
        // Expected texts: the alarm kind with its day-month-year time, the alarm text, then the
        // note's title and simple content, each followed by a line break.
        assertEquals("One-time alarm: 02-01-${year + 1} 10:00 |Take pills|Health\npills list\n", texts.joinToString("|"))
        val player = service.player!!
        assertTrue(player.isPlaying)
        activity.findViewById<View>(R.id.mute_sound_iv).performClick()
        // Mute brings the player's left volume to 0.
        assertEquals(0f, shadowOf(player).leftVolume)

        val swipe = activity.findViewById<View>(R.id.swipe_view)
        // A drag from x 0 to 2000 in one step, far past a third of the view's width, dismisses it;
        // that releases the player and finishes the activity.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2000f, 0f, 0))
        idle()
        assertNull(service.player)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bootSchedulesStoredAlarmsAndCancelTurnsOneOff() {
        // A one-time alarm next year and a daily one begun last year are due again, while a daily
        // one that is off and a one-time one from last year are not, so boot schedules two.
        listOf(alarm(1, ALARM_ONE_TIME, day(0, 2, y = year + 1)), alarm(2, ALARM_EVERY_DAY, day(0, 2, y = year - 1)),
            alarm(3, ALARM_EVERY_DAY, day(0, 2), on = false), alarm(4, ALARM_ONE_TIME, day(0, 2, y = year - 1))).forEach(dao::insert)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(2, manager.scheduledAlarms.size)

        // Cancel intent for alarm 1 with action CancelALARM; the stored alarm turning off is
        // awaited with until rather than checked at once.
        val cancel = Intent(app, AlarmNotificationCancelService::class.java).setAction("CancelALARM").putExtra(AlarmRepository.ALARM_ID, 1L)
        Robolectric.buildService(AlarmNotificationCancelService::class.java, cancel).create().startCommand(0, 1)
        until { dao.getAlarm(1)?.isTurn == false }
        // Only the daily alarm stays scheduled, at its next occurrence.
        assertEquals(AlarmTextFormatter.nextOccurrenceMillis(dao.getAlarm(2)!!), manager.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun nextOccurrenceByRepeatKind() {
        // A fixed now, 10 May 2030 at 12:00, is passed to nextOccurrenceMillis so the results do
        // not depend on the real clock.
        val now = day(4, 10, 12, 2030).time
        fun next(type: Int, date: Date, interval: Int = 3, unit: Int = 1) =
            Date(AlarmTextFormatter.nextOccurrenceMillis(alarm(0, type, date, interval, unit), now))
        fun at(month: Int, d: Int, hour: Int, min: Int = 0, y: Int = 2030) = day(month, d, hour, y, min)
        // A one-time alarm in the past keeps its own time, 1 April at 8:00.
        assertEquals(at(3, 1, 8), next(ALARM_ONE_TIME, at(3, 1, 8)))
        // Daily at 8:00 gives 11 May because 8:00 on 10 May has passed; weekly from 3 May noon
        // skips 10 May noon, which equals now, and gives 17 May.
        assertEquals(at(4, 11, 8), next(ALARM_EVERY_DAY, at(0, 1, 8)))
        assertEquals(at(4, 17, 12), next(ALARM_EVERY_WEEK, at(4, 3, 12)))
        assertEquals(at(4, 15, 8), next(ALARM_EVERY_MONTH, at(0, 15, 8)))
        assertEquals(at(5, 1, 8), next(ALARM_EVERY_YEAR, at(5, 1, 8, y = 2020)))
        // Every 5 hours from midnight gives 5:00, 10:00, then 15:00 as the first after noon; every
        // 45 minutes from 11:00 gives 11:45, then 12:30.
        assertEquals(at(4, 10, 15), next(ALARM_CUSTOM_PERIOD, at(4, 10, 0), 5, ALARM_CUSTOM_PERIOD_HOURS))
        assertEquals(at(4, 10, 12, 30), next(ALARM_CUSTOM_PERIOD, at(4, 10, 11), 45, ALARM_CUSTOM_PERIOD_MINUTES))
        // Every 3 days from 6 May 9:00 passes 9 May and gives 12 May; every 2 weeks from 26 April
        // noon skips 10 May noon, equal to now, and gives 24 May.
        assertEquals(at(4, 12, 9), next(ALARM_CUSTOM_PERIOD, at(4, 6, 9), 3, ALARM_CUSTOM_PERIOD_DAYS))
        assertEquals(at(4, 24, 12), next(ALARM_CUSTOM_PERIOD, at(3, 26, 12), 2, ALARM_CUSTOM_PERIOD_WEEKS))
    }
}
