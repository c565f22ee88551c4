/*
 * Pairs a uid with list items that are held as one string, with no defaults.
 */
package info.weldanix.notepad_alarmclock.common.model

data class SyncListItemsContainer(val uid: String, val listItems: String)
