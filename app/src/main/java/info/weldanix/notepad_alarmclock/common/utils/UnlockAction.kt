package info.weldanix.notepad_alarmclock.common.utils

import info.weldanix.notepad_alarmclock.common.model.File

/** What a screen does once a locked folder has been unlocked. */
sealed class UnlockAction

class OpenFolderAction(val file: File) : UnlockAction()

class OpenNoteAction(val noteId: Long) : UnlockAction()

class OpenListAction(val listId: Long) : UnlockAction()
