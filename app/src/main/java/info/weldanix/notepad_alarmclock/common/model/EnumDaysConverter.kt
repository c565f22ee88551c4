package info.weldanix.notepad_alarmclock.common.model

class EnumDaysConverter {

    fun restoreDays(stringNames: String): Set<DayOfWeek> {
        // Names are trimmed, so ", " spacing parses; an empty string (no days) gives an empty set.
        return stringNames.split(",").filter { it.isNotBlank() }.map { restoreDay(it.trim()) }.toMutableSet()
    }
    fun restoreDay(dayName: String): DayOfWeek = DayOfWeek.valueOf(dayName)

    fun saveDayToString(dayOfWeek: DayOfWeek) : String{
        return dayOfWeek.name
    }
    fun saveDaysToString(days: Set<DayOfWeek>) : String{
       return days.joinToString(separator = ",")
    }
}
