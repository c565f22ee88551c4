/*
 * Codes for file entries: kinds FOLDER, NOTE and LIST (0–2), long selectors for which files to
 * list, and an intent-type string. ROOT equals ALL_FILES, and RECYCLER equals RECYCLER_FILES.
 */
package info.weldanix.notepad_alarmclock.common.model;

public final class FileKt {
    public static final String TYPE_FILES = "info.weldanix.notepad.model.TYPE_FILES";
    public static final int FOLDER = 0x0;
    public static final int NOTE = 0x1;
    public static final int LIST = 0x2;
    public static final long ALL_NOTES = 0x0L;
    public static final long ROOT = 0x1L;
    public static final long RECYCLER = 0x2L;
    public static final long ONLY_FOLDERS_AND_NOTES = 0x3L;
    public static final long ALL_FILES = 0x1L;
    public static final long RECYCLER_FILES = 0x2L;

}
