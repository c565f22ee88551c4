/*
 * Reads and writes the two-column FileFilenameAssociate table; insert is inherited from DaoImpl.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import info.weldanix.notepad_alarmclock.common.model.FileFilenameAssociate

class FileFilenameDao_Impl(db: RoomDatabase) :
    DaoImpl<FileFilenameAssociate>(db, "FileFilenameAssociate", listOf("fileId", "fileName")), FileFilenameDao {

    override fun read(c: Cursor) = FileFilenameAssociate(c.str("fileId"), c.str("fileName"))

    override fun values(item: FileFilenameAssociate) = arrayOf<Any?>(item.fileId, item.fileName)

    /**
     * Gives null when no row has this file id; with several matches, only the first row returned
     * is used.
     */
    override fun getFileName(fileId: String) = query("SELECT * FROM FileFilenameAssociate WHERE fileId = ?", fileId).firstOrNull()
}
