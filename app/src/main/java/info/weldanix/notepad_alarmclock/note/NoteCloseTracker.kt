package info.weldanix.notepad_alarmclock.note

/** Counts the notes closed in this run of the app. */
object NoteCloseTracker {
    var closedNotes = 0
        private set

    fun onNoteClosed() {
        closedNotes++
    }
}
