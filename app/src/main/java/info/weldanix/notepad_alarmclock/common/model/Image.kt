package info.weldanix.notepad_alarmclock.common.model

import androidx.room.Entity
import java.util.UUID

/** An image attached to a note, shown in the note's grid by position. */
@Entity(tableName = "images")
data class Image(
        val id: String = UUID.randomUUID().toString(),
        var url: String,
        val noteId: Long,
        var position: Int = 0,
        var describe: String? = null,
        var describePosition: Int? = null
)
