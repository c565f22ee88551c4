package info.weldanix.notepad_alarmclock.common.model

import androidx.room.Entity

/** One line of a checklist. */
@Entity(tableName = "list_items")
data class ListItem(
        val id: Long = File.newId(),
        var content: String = "",
        var isCheck: Boolean = false,
        var position: Int = 0,
        var listId: Long
)
