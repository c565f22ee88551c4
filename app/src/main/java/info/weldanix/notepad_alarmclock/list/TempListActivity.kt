// TEMPORARY stub until the real activity is joined; the lead deletes it at merge.
package info.weldanix.notepad_alarmclock.list

import androidx.appcompat.app.AppCompatActivity

class ListActivity : AppCompatActivity()
