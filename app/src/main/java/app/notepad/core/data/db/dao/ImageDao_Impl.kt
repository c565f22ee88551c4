/*
 * Maps rows of the images table to Image objects and back; both reads for a note return its images
 * sorted by position.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import info.weldanix.notepad_alarmclock.common.model.Image

class ImageDao_Impl(db: RoomDatabase) :
    DaoImpl<Image>(db, "images", listOf("id", "url", "noteId", "position", "describe", "describePosition")), ImageDao {

    /**
     * Only describe and describePosition are read as nullable; every other column is expected to
     * hold a value.
     */
    override fun read(c: Cursor) =
        Image(c.str("id"), c.str("url"), c.long("noteId"), c.int("position"), c.strOrNull("describe"), c.intOrNull("describePosition"))

    override fun values(item: Image) = with(item) { arrayOf<Any?>(id, url, noteId, position, describe, describePosition) }

    override fun delete(image: Image) = execute("DELETE FROM images WHERE id = ?", image.id)

    override fun getImages(noteId: Long) = query("SELECT * FROM images WHERE noteId = ? ORDER BY position", noteId)

    override fun observeImages(noteId: Long) = live("SELECT * FROM images WHERE noteId = ? ORDER BY position", noteId)
}
