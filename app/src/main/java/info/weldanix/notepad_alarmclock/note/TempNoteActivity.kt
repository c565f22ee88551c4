// TEMPORARY stub until the real activity is joined; the lead deletes it at merge.
package info.weldanix.notepad_alarmclock.note

class NoteActivity : androidx.appcompat.app.AppCompatActivity()
