/*
 * Fills the database with a folder holding one note, a root note with text and a root list, and
 * marks the theme as already chosen. It then builds RootActivity through its full start-up and
 * prints every shown, non-blank text, asserting nothing.
 */
package info.weldanix.notepad_alarmclock

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import info.weldanix.notepad_alarmclock.root.RootActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's start command: makes a few files, starts RootActivity as Android does and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val recipes = File(title = "Recipes", role = FileKt.FOLDER).also { AlarmRepository.saveFile(it) }
        AlarmRepository.saveFile(File(title = "Pancakes", parent = recipes.id))
        AlarmRepository.saveFile(File(title = "Shopping", simpleContent = "milk, bread"))
        AlarmRepository.saveFile(File(title = "Packing", role = FileKt.LIST))
        // Set before RootActivity is built, so its start-up already finds a theme choice recorded.
        AppSettings.put(AppSettings.WAS_CHOOSE_THEME, true)
        val screen = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // Runs the work posted to the main looper during start-up before the texts are collected.
        shadowOf(Looper.getMainLooper()).idle()
        println("RootActivity shows:\n" + texts(screen.window.decorView).joinToString("\n") { "  $it" })
    }

    /**
     * Walks the view tree depth first; a view that is not shown contributes nothing, its children
     * included, and blank texts are dropped.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
