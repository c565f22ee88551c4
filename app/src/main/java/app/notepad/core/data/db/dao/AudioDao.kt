/*
 * Declares the operations on a note's audio rows; AudioDao_Impl implements them on DaoImpl.
 */
package app.notepad.core.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import info.weldanix.notepad_alarmclock.common.model.Audio

@Dao
interface AudioDao {
    fun insert(item: Audio)
    fun delete(audio: Audio)
    fun getAudios(noteId: Long): List<Audio>
    fun observeAudios(noteId: Long): LiveData<List<Audio>>
}
