/*
 * Maps rows of the link table to Link objects and back; reads for a note come sorted by position.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import info.weldanix.notepad_alarmclock.common.model.Link

class LinkDao_Impl(db: RoomDatabase) :
    DaoImpl<Link>(db, "link", listOf("id", "position", "noteId", "type", "title", "payload", "idFileToLink")), LinkDao {

    override fun read(c: Cursor) =
        Link(c.long("id"), c.int("position"), c.long("noteId"), c.int("type"), c.str("title"), c.str("payload"), c.long("idFileToLink"))

    /**
     * Kept in the same order as the column list above, one value per column.
     */
    override fun values(item: Link) = with(item) { arrayOf<Any?>(id, position, noteId, type, title, payload, idFileToLink) }

    override fun delete(link: Link) = execute("DELETE FROM link WHERE id = ?", link.id)

    override fun getLinks(noteId: Long) = query("SELECT * FROM link WHERE noteId = ? ORDER BY position", noteId)

    override fun observeLinks(noteId: Long) = live("SELECT * FROM link WHERE noteId = ? ORDER BY position", noteId)
}
