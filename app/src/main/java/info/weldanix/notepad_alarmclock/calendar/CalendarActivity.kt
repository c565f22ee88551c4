/*
 * Shows the current year's remaining days in a calendar view, with a list of alarms below it, and
 * marks every day on which an enabled alarm fires. Clicks and LiveData updates are handed to
 * helper listener and observer objects, which receive this activity. When an alarm list arrives,
 * collectAlarmDates expands each alarm into the start-of-day timestamps of its occurrences on
 * background coroutines. It then swaps in a new AlarmDayDecorator holding those timestamps on the
 * main thread. The decorator compares each cell's date against that set to draw the highlight.
 */
package info.weldanix.notepad_alarmclock.calendar

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.modules.common.AlarmTextFormatter
import app.modules.common.alarm.AlarmFragmentFactory
import app.modules.common.calendar.AddAlarmClickListener
import app.modules.common.calendar.AlarmDatesObserver
import app.modules.common.calendar.CalendarViewModel
import app.modules.common.calendar.CellClickInterceptor
import app.modules.common.calendar.HomeCalendarClickListener
import app.modules.common.calendar.NextYearListener
import app.modules.common.calendar.NotificationsObserver
import app.modules.common.calendar.PrevYearListener
import app.modules.common.calendar.ShownRangeObserver
import app.modules.common.list.adapters.AlarmsListAdapter
import com.squareup.timessquare.CalendarCellDecorator
import com.squareup.timessquare.CalendarCellView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.AlarmKt
import info.weldanix.notepad_alarmclock.view.BaseActivity
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_calendar.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.GregorianCalendar

class CalendarActivity : BaseActivity() {

    /**
     * Created in onCreate because it needs alarmTextFormatter, alarmUtils and the view model,
     * which are not ready when the activity is constructed.
     */
    private lateinit var notificationsListAdapter: AlarmsListAdapter

    override val viewModel: CalendarViewModel by viewModels()

    /**
     * Handle of the running alarm-day expansion; kept so a newer alarm list can cancel it.
     */
    private var alarmLoadJob: Job? = null

    /**
     * Both fields keep the current time of day; today is the calendar's first selectable date.
     */
    private val today: Calendar = Calendar.getInstance()
    /**
     * Only month and day are changed, so this is 31 December of the current year at the time of
     * day the activity was created; it caps both the calendar range and every repeat loop below.
     */
    private val lastDayOfYear = Calendar.getInstance().apply {
        set(Calendar.MONTH, 11)
        set(Calendar.DAY_OF_MONTH, 31)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        val mCalendar = GregorianCalendar.getInstance()
        // A mutable box, so the previous-year and next-year listeners share one year counter
        // instead of each holding its own copy.
        val mCurrentYear = Ref.IntRef()
        mCurrentYear.element = mCalendar.get(Calendar.YEAR)

        notificationsListAdapter =
            AlarmsListAdapter(alarmTextFormatter, alarmUtils, viewModel)

        // The calendar only spans from now to the end of this year, so occurrences outside that
        // window have no cell to mark.
        calendar_view.init(today.time, lastDayOfYear.time)
        calendar_view.setDecorators(listOf(AlarmDayDecorator()))
        calendar_view.setCellClickInterceptor(CellClickInterceptor(this))

        add_alarm_cv.setOnClickListener(AddAlarmClickListener(this))
        home_calendar_cv.setOnClickListener(HomeCalendarClickListener(this, mCalendar))

        alarms_rv.adapter = notificationsListAdapter
        alarms_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        year_tv.text = GregorianCalendar.getInstance().get(Calendar.YEAR).toString()
        prev_year_iv.setOnClickListener(PrevYearListener(this, mCurrentYear, mCalendar))
        next_year_iv.setOnClickListener(NextYearListener(this, mCurrentYear))

        viewModel.shownRange.observe(this, ShownRangeObserver(this))
        viewModel.alarmDates.observe(this, AlarmDatesObserver(this))
        viewModel.notifications.observe(this, NotificationsObserver(this))
    }

    companion object {
        const val DEFAULT_VALUE = 0

        // Adds the start of the day containing the given time to the set
        private fun addStartOfDay(activity: CalendarActivity, millis: Long, set: MutableSet<Long>, calendar: Calendar) {

            calendar.timeInMillis = millis
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            set.add(calendar.time.time)
        }

    }

    /**
     * The same string serves as fragment tag and back-stack name, so Back pops the creation form
     * and returns to the calendar.
     */
    fun openAlarmCreateFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                AlarmFragmentFactory.newInstance(-1L, -1L, AlarmKt.ALARM_ONE_TIME, ""),
                "weldanix.ALARM_CREATE_FRAGMENT"
            )
            .addToBackStack("weldanix.ALARM_CREATE_FRAGMENT")
            .commit()
    }

    fun collectAlarmDates(alarms: List<Alarm>) {
        // A newer alarm list cancels the previous expansion so its results do not replace newer
        // ones; closing the screen cancels it too.
        alarmLoadJob?.cancel()

        alarmLoadJob = lifecycleScope.launch(Dispatchers.Default) {

            // Expansion coroutines run in parallel on the Default dispatcher and add to this set
            // at the same time, so access is synchronized; the set form also drops days produced
            // by more than one alarm.
            val alarmDays: MutableSet<Long> = Collections.synchronizedSet(LinkedHashSet<Long>())

            val expansionJobs: MutableList<Job> = mutableListOf()

            for (alarm in alarms) {

                expansionJobs.add(GlobalScope.launch(Dispatchers.Default) {
                    // calendar walks through the occurrences while tempCalendar is overwritten by
                    // addStartOfDay; sharing one calendar would reset the walk to midnight on each
                    // step.
                    val calendar = GregorianCalendar.getInstance()
                    val tempCalendar = GregorianCalendar.getInstance()

                    // Disabled alarms add no days.
                    if (!alarm.isTurn) return@launch
                    when (alarm.type) {
                        AlarmKt.ALARM_ONE_TIME -> {
                            addStartOfDay(this@CalendarActivity, alarm.date.time, alarmDays, tempCalendar)

                        }
                        // Only the next occurrence's day is marked, not every remaining day of the
                        // year.
                        AlarmKt.ALARM_EVERY_DAY -> {
                            addStartOfDay(
                                this@CalendarActivity,
                                AlarmTextFormatter.nextOccurrenceMillis(alarm),
                                alarmDays,
                                tempCalendar
                            )

                        }
                        AlarmKt.ALARM_EVERY_WEEK -> {
                            calendar.time = Date(alarm.date.time)
                            addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)
                            // The check comes before each step, so the last added date can fall
                            // after lastDayOfYear; for a start of 5 January, the loop adds 12
                            // January, 19 January, and so on until it passes 31 December.
                            while (calendar.time < lastDayOfYear.time) {
                                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                                addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)
                            }
                        }
                        AlarmKt.ALARM_EVERY_MONTH -> {
                            calendar.time = Date(alarm.date.time)
                            addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)
                            while (calendar.time < lastDayOfYear.time) {
                                // Calendar.add clamps to the month's length: 31 January plus one
                                // month gives 28 or 29 February, and later steps continue from
                                // that day (28 March, 28 April).
                                calendar.add(Calendar.MONTH, 1)
                                addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)
                            }
                        }
                        AlarmKt.ALARM_EVERY_YEAR -> {
                            calendar.time = Date(alarm.date.time)
                            addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)
                            while (calendar.time < lastDayOfYear.time) {
                                calendar.add(Calendar.YEAR, 1)
                                addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)
                            }
                        }
                        AlarmKt.ALARM_CUSTOM_PERIOD -> {

                            calendar.time = Date(alarm.date.time)
                            addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)

                            // Short minute or hour intervals are not expanded over the year
                            if (alarm.customPeriodTimeUnit == AlarmKt.ALARM_CUSTOM_PERIOD_MINUTES && alarm.customInterval < 2880 ||
                                alarm.customPeriodTimeUnit == AlarmKt.ALARM_CUSTOM_PERIOD_HOURS && alarm.customInterval < 48
                            ) return@launch
                            while (calendar.time < lastDayOfYear.time) {
                                // Any unit other than minutes, hours or days is treated as weeks;
                                // for a 3-day interval starting 10 March, the marked days are 10,
                                // 13, 16 March and so on.
                                val timeUnit = when (alarm.customPeriodTimeUnit) {
                                    AlarmKt.ALARM_CUSTOM_PERIOD_MINUTES -> Calendar.MINUTE
                                    AlarmKt.ALARM_CUSTOM_PERIOD_HOURS -> Calendar.HOUR_OF_DAY
                                    AlarmKt.ALARM_CUSTOM_PERIOD_DAYS -> Calendar.DAY_OF_YEAR
                                    else -> Calendar.WEEK_OF_YEAR
                                }
                                calendar.add(timeUnit, alarm.customInterval)
                                addStartOfDay(this@CalendarActivity, calendar.timeInMillis, alarmDays, tempCalendar)
                            }
                        }
                    }
                })
            }

            // Waits for every alarm's expansion so the decorator receives a complete set rather
            // than a partial one.
            expansionJobs.joinAll()
            // Results are dropped once this job is cancelled, so they cannot replace the decorator
            // built from a newer alarm list.
            if (alarmLoadJob?.isCancelled == false) {
                // Decorators touch views, so the swap is done on the main thread.
                withContext(Dispatchers.Main) {
                    calendar_view
                        .setDecorators(listOf(AlarmDayDecorator(alarmDays)))
                }
            }
        }
    }

    /**
     * Immutable per instance: marked days change only by installing a new decorator. The default
     * empty set shows no highlights before the first expansion finishes.
     */
    inner class AlarmDayDecorator(
        private val alarmDays: Set<Long> = mutableSetOf()
    ) : CalendarCellDecorator {

        /**
         * Loaded once per decorator and shared by every highlighted cell.
         */
        private val highlightDrawable: Drawable? = ContextCompat
            .getDrawable(this@CalendarActivity, R.drawable.backgroung_notification_calendar)

        override fun decorate(cellView: CalendarCellView, date: Date) {
            // Cells from neighbouring months are blanked so only the shown month's days are
            // visible.
            if (!cellView.isCurrentMonth) {

                cellView.dayOfMonthTextView.text = ""
                cellView.dayOfMonthTextView.foreground = null
                return
            }

            // Matches only when the cell's date is exactly the local-midnight value produced by
            // addStartOfDay.
            if (alarmDays.contains(date.time)) {


                cellView.dayOfMonthTextView.foreground = highlightDrawable

                cellView.dayOfMonthTextView.apply {

                    // The underline covers the whole day-number text, from 0 to its length.
                    val spannable = SpannableString(text)
                    spannable.setSpan(
                        UnderlineSpan(),
                        0,
                        text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    text = spannable
                }

            } else
                cellView.dayOfMonthTextView.foreground = null

        }
    }

    /**
     * Closed set of one-off UI events: a message with an action label and callback, or a dialog
     * request for a single alarm.
     */
    sealed class CalendarEvent {
        data class ActionNotification(
            val message: String,
            val actionText: String,
            val action: () -> Unit
        ) : CalendarEvent()
        data class AlarmDialog(val alarm: Alarm) : CalendarEvent()
    }
}
