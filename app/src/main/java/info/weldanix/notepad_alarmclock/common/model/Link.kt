package info.weldanix.notepad_alarmclock.common.model

import androidx.room.Entity

/** A link of a note: a web address or map point (payload), or another note or list (idFileToLink); type is a LinkKt code. */
@Entity(tableName = "link")
data class Link(
        val id: Long = File.newId(),
        var position: Int = 0,
        val noteId: Long,
        var type: Int,
        var title: String = "",
        var payload: String = "",
        var idFileToLink: Long = 0L
)
