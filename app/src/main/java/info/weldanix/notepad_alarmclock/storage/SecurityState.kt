package info.weldanix.notepad_alarmclock.storage

/** Lock state of this run of the app: whether the PIN must be entered, and which locked folders were opened. */
object SecurityState {
    @JvmField
    var locked = true

    @JvmField
    val unlockedFolders = mutableSetOf<Long>()

    fun isFolderUnlocked(folderId: Long) = folderId in unlockedFolders
}
