package info.weldanix.notepad_alarmclock.note

/** Told when a note screen closes by Back; nothing else in the app needs to know. */
object NoteCloseTracker {
    fun onNoteClosed() {}
}
