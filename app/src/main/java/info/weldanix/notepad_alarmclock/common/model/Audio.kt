/*
 * Stores one audio link for a note as a row of the audio table.
 */
package info.weldanix.notepad_alarmclock.common.model

import androidx.room.Entity

@Entity(tableName = "audio")
data class Audio(
        val id: String,
        var url: String,
        var position: Int = 0,
        val noteId: Long = 0L

)
