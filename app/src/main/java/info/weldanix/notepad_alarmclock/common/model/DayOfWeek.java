/*
 * Weekdays starting with Monday, plus SINGLE_DAY as ordinal 7.
 */
package info.weldanix.notepad_alarmclock.common.model;

public enum DayOfWeek{
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY,
    SINGLE_DAY;
}
