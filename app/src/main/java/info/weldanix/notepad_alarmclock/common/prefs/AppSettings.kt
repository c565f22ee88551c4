package info.weldanix.notepad_alarmclock.common.prefs

import android.content.Context
import android.content.SharedPreferences
import info.weldanix.notepad_alarmclock.App

/** The app's settings, all in one SharedPreferences file. */
object AppSettings {
    const val THEME = "THEME"
    const val WAS_CHOOSE_THEME = "WAS_CHOOSE_THEME"
    const val PASSWORD = "PASSWORD"
    const val LIST_MODE = "LIST_MODE"
    const val SORT_MODE = "SORT_MODE"
    const val ONLY_TITLES = "ONLY_TITLES"
    const val FONT_SIZE = "FONT_SIZE"
    const val PRO_PURCHASE = "PRO_PURCHASE"
    const val CHECKED_ITEMS_TO_END = "CHECKED_ITEMS_TO_END"
    const val SORT_TYPE = "SORT_TYPE"
    const val IS_24_HOUR_FORMAT = "IS_24_HOUR_FORMAT"
    const val SUGGESTIONS = "SUGGESTIONS"

    val prefs: SharedPreferences
        get() = App.context.getSharedPreferences("notepad_settings", Context.MODE_PRIVATE)

    /** Stores an Int, Long, Boolean or String under [key]; null removes it. */
    fun put(key: String, value: Any?) = prefs.edit().apply {
        when (value) {
            null -> remove(key)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }.apply()

    /** 0 light, 1 dark. */
    @JvmStatic
    fun getThemeId() = prefs.getInt(THEME, 0)

    /** The PIN asked on entering the app; empty when none is set. */
    @JvmStatic
    fun password(): String = prefs.getString(PASSWORD, "")!!

    /** Root files: 0 list, 2 grid of four columns. */
    fun listMode() = prefs.getInt(LIST_MODE, 0)

    /** Root files: 0 by alphabet, 1 by creation date, 2 by last change. */
    fun sortMode() = prefs.getInt(SORT_MODE, 0)

    fun onlyTitles() = prefs.getBoolean(ONLY_TITLES, false)

    fun fontSize() = prefs.getInt(FONT_SIZE, 14)

    /** The completed purchase of the pro version, null while there is none. */
    fun proPurchase(): String? = prefs.getString(PRO_PURCHASE, null)

    fun isCheckedItemsToEnd() = prefs.getBoolean(CHECKED_ITEMS_TO_END, false)

    /** List items: 0 increasing, 1 decreasing, otherwise by position. */
    fun getSortType() = prefs.getInt(SORT_TYPE, 2)

    fun is24HourFormat() = prefs.getBoolean(IS_24_HOUR_FORMAT, true)

    fun isSuggestionsEnabled() = prefs.getBoolean(SUGGESTIONS, true)
}
