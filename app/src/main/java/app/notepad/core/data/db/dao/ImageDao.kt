/*
 * Declares image storage per note: add one, delete one, and read a note's images once or as
 * observable data.
 */
package app.notepad.core.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import info.weldanix.notepad_alarmclock.common.model.Image

@Dao
interface ImageDao {
    fun insert(item: Image)
    fun delete(image: Image)
    fun getImages(noteId: Long): List<Image>
    fun observeImages(noteId: Long): LiveData<List<Image>>
}
