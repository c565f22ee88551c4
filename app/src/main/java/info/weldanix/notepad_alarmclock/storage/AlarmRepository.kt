package info.weldanix.notepad_alarmclock.storage

import android.content.Context
import androidx.room.Room
import info.weldanix.notepad_alarmclock.common.data.NotepadDb
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.ListItem

/** The app's storage: the database and the file, list-item and alarm operations on it. */
object AlarmRepository {
    const val DATABASE_NAME = "notepad.db"

    lateinit var database: NotepadDb

    /** Opens the database file (closing one opened before); queries run on the calling thread. */
    fun open(context: Context): NotepadDb {
        if (::database.isInitialized) database.close()
        database = Room.databaseBuilder(context, NotepadDb::class.java, DATABASE_NAME)
            .allowMainThreadQueries()
            .setQueryExecutor { it.run() }
            .build()
        return database
    }

    fun getFile(id: Long) = database.fileDao.getFile(id)

    fun getFiles(parentId: Long) = database.fileDao.getFiles(parentId)

    fun saveFile(file: File) = database.fileDao.insert(file)

    fun deleteFile(file: File) = database.fileDao.delete(file)

    fun getListItems(listId: Long) = database.listItemDao.getItems(listId)

    fun saveListItem(item: ListItem) = database.listItemDao.insert(item)

    fun deleteListItem(item: ListItem) = database.listItemDao.delete(item)
}
