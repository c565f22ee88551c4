/*
 * Declares storage of checklist items: add or delete one, read a list's items once or as
 * observable data, or delete all of a list's items at once.
 */
package app.notepad.core.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import info.weldanix.notepad_alarmclock.common.model.ListItem

@Dao
interface ListItemDao {
    fun insert(item: ListItem)
    fun delete(item: ListItem)
    fun getItems(listId: Long): List<ListItem>
    fun observeItems(listId: Long): LiveData<List<ListItem>>
    fun deleteItems(listId: Long)
}
