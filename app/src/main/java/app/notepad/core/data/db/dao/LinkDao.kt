/*
 * Declares link storage per note: add, delete, and read a note's links once or as observable data.
 */
package app.notepad.core.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import info.weldanix.notepad_alarmclock.common.model.Link

@Dao
interface LinkDao {
    fun insert(item: Link)
    fun delete(link: Link)
    fun getLinks(noteId: Long): List<Link>
    fun observeLinks(noteId: Long): LiveData<List<Link>>
}
