/*
 * Declares storage of file-to-filename pairs: inserting one, and looking one up by file id.
 */
package app.notepad.core.data.db.dao

import androidx.room.Dao
import info.weldanix.notepad_alarmclock.common.model.FileFilenameAssociate

@Dao
interface FileFilenameDao {
    fun insert(item: FileFilenameAssociate)
    fun getFileName(fileId: String): FileFilenameAssociate?
}
