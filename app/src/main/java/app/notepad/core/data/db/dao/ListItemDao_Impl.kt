/*
 * Maps rows of the list_items table to ListItem objects and back, tying each item to its list by
 * listId.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import info.weldanix.notepad_alarmclock.common.model.ListItem

class ListItemDao_Impl(db: RoomDatabase) :
    DaoImpl<ListItem>(db, "list_items", listOf("id", "content", "isCheck", "position", "listId")), ListItemDao {

    override fun read(c: Cursor) = ListItem(c.long("id"), c.str("content"), c.bool("isCheck"), c.int("position"), c.long("listId"))

    override fun values(item: ListItem) = arrayOf<Any?>(item.id, item.content, item.isCheck, item.position, item.listId)

    override fun delete(item: ListItem) = execute("DELETE FROM list_items WHERE id = ?", item.id)

    /**
     * Both reads sort by position, so the order on screen follows the position values, which may
     * be negative or have gaps.
     */
    override fun getItems(listId: Long) = query("SELECT * FROM list_items WHERE listId = ? ORDER BY position", listId)

    override fun observeItems(listId: Long) = live("SELECT * FROM list_items WHERE listId = ? ORDER BY position", listId)

    /**
     * Removes every item with this listId in one statement; ListViewModel.deleteList calls it even
     * when the list's file row is missing.
     */
    override fun deleteItems(listId: Long) = execute("DELETE FROM list_items WHERE listId = ?", listId)
}
