/*
 * Integer codes for alarms: repeat kinds ALARM_ONE_TIME through ALARM_CUSTOM_PERIOD (0–5) and
 * custom-period units minutes through weeks (0–3); the two sets share numbers, so context decides
 * the meaning.
 */
package info.weldanix.notepad_alarmclock.common.model;

public final class AlarmKt {
    public static final int ALARM_ONE_TIME = 0;
    public static final int ALARM_EVERY_DAY = 1;
    public static final int ALARM_CUSTOM_PERIOD = 5;
    public static final int ALARM_EVERY_MONTH = 3;
    public static final int ALARM_CUSTOM_PERIOD_HOURS = 1;
    public static final int ALARM_CUSTOM_PERIOD_DAYS = 2;
    public static final int ALARM_EVERY_WEEK = 2;
    public static final int ALARM_CUSTOM_PERIOD_MINUTES = 0;
    public static final int ALARM_EVERY_YEAR = 4;
    public static final int ALARM_CUSTOM_PERIOD_WEEKS = 3;

}
