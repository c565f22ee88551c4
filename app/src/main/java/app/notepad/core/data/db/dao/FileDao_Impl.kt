/*
 * Converts rows of the files table to File objects and back, and runs each file query through
 * DaoImpl's query, execute and live helpers. read and values cover the same sixteen columns.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import info.weldanix.notepad_alarmclock.common.model.File

class FileDao_Impl(db: RoomDatabase) : DaoImpl<File>(db, "files", listOf(
    "id", "title", "parent", "role", "color", "password", "content", "simpleContent", "isRichMode", "icon",
    "isHidden", "isFavorite", "showTitle", "dateCreate", "dateLastChange", "userUid"
)), FileDao {

    override fun read(c: Cursor) = File(
        c.long("id"), c.str("title"), c.long("parent"), c.int("role"), c.int("color"), c.str("password"),
        c.str("content"), c.str("simpleContent"), c.bool("isRichMode"), c.str("icon"), c.bool("isHidden"),
        c.bool("isFavorite"), c.bool("showTitle"), c.long("dateCreate"), c.long("dateLastChange"), c.str("userUid")
    )

    /**
     * Each value sits at the same index as its column name in the list passed to DaoImpl. A new
     * column must therefore go into both lists, and into read, at the same place.
     */
    override fun values(item: File) = with(item) {
        arrayOf<Any?>(id, title, parent, role, color, password, content, simpleContent, isRichMode, icon,
            isHidden, isFavorite, showTitle, dateCreate, dateLastChange, userUid)
    }

    override fun delete(file: File) = execute("DELETE FROM files WHERE id = ?", file.id)

    override fun getFile(id: Long) = query("SELECT * FROM files WHERE id = ?", id).firstOrNull()

    override fun getFiles(parent: Long) = query("SELECT * FROM files WHERE parent = ?", parent)

    override fun observeFiles(parent: Long) = live("SELECT * FROM files WHERE parent = ?", parent)

    /**
     * Emits null while no row has this id, for example for a list id that has not been saved yet.
     */
    override fun observeFile(id: Long) =
        androidx.lifecycle.Transformations.map<List<File>, File?>(live("SELECT * FROM files WHERE id = ?", id)) { it.firstOrNull() }

    /**
     * The pattern reaches LIKE as given, so the caller supplies the wildcards, e.g. "%milk%". Rows
     * with role 0 are left out.
     */
    override fun search(pattern: String) = query("SELECT * FROM files WHERE role != 0 AND (title LIKE ? OR content LIKE ? OR simpleContent LIKE ?)", pattern, pattern, pattern)
}
