package info.weldanix.notepad_alarmclock.common.model

import androidx.room.Entity

/** A folder, note or list (role: FileKt.FOLDER, NOTE or LIST) in the folder tree; parent is the id of its folder. */
@Entity(tableName = "files")
data class File(
        val id: Long = newId(),
        var title: String = "",
        var parent: Long = FileKt.ROOT,
        var role: Int = FileKt.NOTE,
        var color: Int = 0,
        var password: String = "",
        var content: String = "",
        var simpleContent: String = "",
        var isRichMode: Boolean = false,
        var icon: String = "",
        var isHidden: Boolean = false,
        var isFavorite: Boolean = false,
        var showTitle: Boolean = true,
        var dateCreate: Long = System.currentTimeMillis(),
        var dateLastChange: Long = dateCreate,
        var userUid: String = ""
) {
    companion object {
        private var lastId = 0L

        /** The current epoch millisecond, moved on by one where two files are made in one millisecond. */
        @Synchronized
        fun newId(): Long = maxOf(System.currentTimeMillis(), lastId + 1).also { lastId = it }
    }
}
