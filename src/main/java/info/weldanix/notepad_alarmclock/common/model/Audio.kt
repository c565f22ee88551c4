package info.weldanix.notepad_alarmclock.common.model

import n.d.c.x.q_2

/**
 * noteId defaults to 0L when no note is given.
 */
@q_2
data class Audio(
        val id: String,
        var url: String,
        var position: Int = 0,
        val noteId: Long = 0L

)
