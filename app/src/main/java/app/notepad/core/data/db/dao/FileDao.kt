/*
 * Declares the file table operations; getFile gives null for a missing id, while observeFiles and
 * observeFile return LiveData for the caller to observe.
 */
package app.notepad.core.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import info.weldanix.notepad_alarmclock.common.model.File

@Dao
interface FileDao {
    fun insert(item: File)
    fun delete(file: File)
    fun getFile(id: Long): File?
    fun getFiles(parent: Long): List<File>
    fun observeFiles(parent: Long): LiveData<List<File>>
    fun observeFile(id: Long): LiveData<File?>
    fun search(pattern: String): List<File>
}
