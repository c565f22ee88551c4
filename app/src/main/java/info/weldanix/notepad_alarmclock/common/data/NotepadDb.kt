/*
 * An abstract Room database that exposes seven DAOs. clearAllTables empties every table named in
 * TABLES inside one transaction and keeps the schema.
 */
package info.weldanix.notepad_alarmclock.common.data

import androidx.room.RoomDatabase
import app.notepad.core.data.db.dao.AlarmDao
import app.notepad.core.data.db.dao.AudioDao
import app.notepad.core.data.db.dao.FileDao
import app.notepad.core.data.db.dao.FileFilenameDao
import app.notepad.core.data.db.dao.ImageDao
import app.notepad.core.data.db.dao.LinkDao
import app.notepad.core.data.db.dao.ListItemDao

/** The app's Room database; NotepadDb_Impl creates and validates its seven tables. */
abstract class NotepadDb : RoomDatabase() {
    abstract val alarmDao: AlarmDao
    abstract val imageDao: ImageDao
    abstract val fileDao: FileDao
    abstract val linkDao: LinkDao
    abstract val listItemDao: ListItemDao
    abstract val audioDao: AudioDao
    abstract val fileFilenameDao: FileFilenameDao

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        // If any DELETE fails, the transaction rolls back and no table is left half-cleared.
        runInTransaction {
            for (table in TABLES) db.execSQL("DELETE FROM `$table`")
        }
    }

    companion object {
        @JvmField
        val TABLES = listOf("alarms", "files", "audio", "images", "link", "list_items", "FileFilenameAssociate")
    }
}
