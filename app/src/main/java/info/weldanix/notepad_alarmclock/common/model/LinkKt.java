/*
 * Integer codes 0–3 for link kinds: web, map, note and list.
 */
package info.weldanix.notepad_alarmclock.common.model;

public final class LinkKt {
    public static final int LINK_LIST = 0x3;
    public static final int LINK_MAP = 0x1;
    public static final int LINK_NOTE = 0x2;
    public static final int LINK_WEB = 0x0;

}
