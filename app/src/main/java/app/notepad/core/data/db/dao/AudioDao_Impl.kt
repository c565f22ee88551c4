/*
 * Maps Audio to and from the audio table for DaoImpl; both reads for a note return rows sorted by
 * position, and observeAudios re-runs whenever the audio table changes.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import info.weldanix.notepad_alarmclock.common.model.Audio

class AudioDao_Impl(db: RoomDatabase) : DaoImpl<Audio>(db, "audio", listOf("id", "url", "position", "noteId")), AudioDao {

    override fun read(c: Cursor) = Audio(c.str("id"), c.str("url"), c.int("position"), c.long("noteId"))

    /**
     * Same order as the column list: id, url, position, noteId.
     */
    override fun values(item: Audio) = arrayOf<Any?>(item.id, item.url, item.position, item.noteId)

    override fun delete(audio: Audio) = execute("DELETE FROM audio WHERE id = ?", audio.id)

    override fun getAudios(noteId: Long) = query("SELECT * FROM audio WHERE noteId = ? ORDER BY position", noteId)

    override fun observeAudios(noteId: Long) = live("SELECT * FROM audio WHERE noteId = ? ORDER BY position", noteId)
}
