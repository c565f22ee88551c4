package info.weldanix.notepad_alarmclock.common.model

class EnumDaysConverter {

    fun restoreDays(stringNames: String): Set<DayOfWeek> {
        // Names are trimmed, so ", " spacing parses; an empty string fails in valueOf with
        // IllegalArgumentException.
        return stringNames.split(",").map { restoreDay(it.trim()) }.toMutableSet()
    }
    fun restoreDay(dayName: String): DayOfWeek = DayOfWeek.valueOf(dayName)

    fun saveDayToString(dayOfWeek: DayOfWeek) : String{
        return dayOfWeek.name
    }
    fun saveDaysToString(days: Set<DayOfWeek>) : String{
       return days.joinToString(separator = ",")
    }
}
