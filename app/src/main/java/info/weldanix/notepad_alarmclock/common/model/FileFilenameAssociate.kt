package info.weldanix.notepad_alarmclock.common.model

import androidx.room.Entity

/** The file name a file was imported from or exported to. */
@Entity(tableName = "FileFilenameAssociate")
data class FileFilenameAssociate(val fileId: String, var fileName: String)
