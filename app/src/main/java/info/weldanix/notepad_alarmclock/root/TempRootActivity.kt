// TEMPORARY stub until RootActivity is joined; the lead deletes it at merge.
package info.weldanix.notepad_alarmclock.root

class RootActivity : androidx.appcompat.app.AppCompatActivity()
