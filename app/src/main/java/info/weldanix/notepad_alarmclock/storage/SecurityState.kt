package info.weldanix.notepad_alarmclock.storage

/** Lock state of this run of the app: whether the PIN must be entered, and which locked folders were opened. */
object SecurityState {
    @JvmField
    var locked = true

    @JvmField
    val unlockedFolders = mutableSetOf<Long>()

    /** A folder with no password is always open; one with a password once it was unlocked in this run. */
    fun isFolderUnlocked(folderId: Long) =
        folderId in unlockedFolders || AlarmRepository.getFile(folderId)?.password.isNullOrEmpty()
}
