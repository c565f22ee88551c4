/*
 * Checks that AlarmRepository persists files, list items and alarms in an on-disk database and
 * reads them back after the database is opened again. The test saves one of each kind, confirms
 * the database file exists, reopens it, compares the stored objects for equality, then deletes
 * some and checks that only those are gone. Files are queried by parent id, and items and alarms
 * by the id they belong to.
 */
package info.weldanix.notepad_alarmclock.storage

import info.weldanix.notepad_alarmclock.common.model.Alarm
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.model.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlarmRepositoryTest {

    @Test
    fun filesAndListItemsAreStoredInTheDatabaseFile() {
        val context = RuntimeEnvironment.getApplication()
        val note = File(title = "shopping", parent = FileKt.ROOT, role = FileKt.NOTE, content = "milk")
        // The list's parent 5 is never saved, and getFiles(5L) still finds the list under it.
        val list = File(title = "todo", parent = 5L, role = FileKt.LIST)
        val item = ListItem(content = "bread", listId = list.id)
        AlarmRepository.saveFile(note)
        AlarmRepository.saveFile(list)
        AlarmRepository.saveListItem(item)
        // An empty set of active days is stored and must compare equal after reading it back.
        val alarm = Alarm(noteId = note.id, position = 0, activeDay = emptySet())
        AlarmRepository.saveAlarm(alarm)
        assertTrue(context.getDatabasePath(AlarmRepository.DATABASE_NAME).exists())

        // a second open of the same file validates the schema again and reads what was stored
        AlarmRepository.open(context)
        assertEquals(note, AlarmRepository.getFile(note.id))
        assertEquals(listOf(note), AlarmRepository.getFiles(FileKt.ROOT))
        assertEquals(listOf(item), AlarmRepository.getListItems(list.id))
        assertEquals(listOf(alarm), AlarmRepository.database.alarmDao.getAlarmsForNote(note.id))

        // Deleting the note and the item leaves the list under parent 5 untouched.
        AlarmRepository.deleteFile(note)
        AlarmRepository.deleteListItem(item)
        assertNull(AlarmRepository.getFile(note.id))
        assertEquals(emptyList<ListItem>(), AlarmRepository.getListItems(list.id))
        assertEquals(listOf(list), AlarmRepository.getFiles(5L))
    }
}
