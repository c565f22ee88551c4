/*
 * Holds an id and JSON text as immutable strings, and both parameters have defaults.
 */
package info.weldanix.notepad_alarmclock.common.model

data class MetaInfo(val id: String = "", val json: String = "")
