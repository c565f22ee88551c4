/*
 * Lists the two themes; the tapped index, 0 for light and 1 for dark, is what gets stored and
 * passed on, and AlertDialog closes itself after an item tap.
 */
package info.weldanix.notepad_alarmclock.settings.theme

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings

/** Offers the light and dark theme; stores the chosen one (AppSettings.THEME) and that a choice was made. */
class ThemeChooseDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.choose_theme)
        .setItems(arrayOf(getString(R.string.theme_light), getString(R.string.theme_dark))) { _, which ->
            AppSettings.put(AppSettings.THEME, which)
            AppSettings.put(AppSettings.WAS_CHOOSE_THEME, true)
            onThemeChosen(which)
        }
        .create()

    companion object {
        // Lives in the companion, so one callback serves every instance; it does nothing until a
        // screen assigns it.
        var onThemeChosen: (Int) -> Unit = {}
    }
}
