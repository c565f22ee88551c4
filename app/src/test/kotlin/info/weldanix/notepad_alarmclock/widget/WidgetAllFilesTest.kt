/*
 * Tests the home-screen widget that lists files: it reads the rows WidgetListService builds for a
 * widget, sends the row click broadcast with that row's fill-in extras, and checks the widget
 * after each step. The rows are found through reflection on RemoteViews actions and the shadow
 * AppWidgetManager, then inflated to read their titles. Clicks are handled asynchronously, so
 * click() idles the main looper until a given condition holds. A folder opened on the widget must
 * still be shown after an update broadcast.
 */
package info.weldanix.notepad_alarmclock.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.getField

@RunWith(RobolectricTestRunner::class)
class WidgetAllFilesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val folder = File(title = "work", role = FileKt.FOLDER)
    private val note = File(title = "plan", parent = folder.id)
    /**
     * Ids exist before saving, since the note uses the folder's id as its parent. The third file
     * is a password-protected folder at the top level.
     */
    init { listOf(folder, note, File(title = "secret", role = FileKt.FOLDER, password = "1")).forEach(AlarmRepository::saveFile) }

    /**
     * Finds the first action of the named class in a RemoteViews' private action list.
     */
    private fun action(views: Any, name: String) = getField<List<Any>>(views, "mActions").first { it.javaClass.simpleName == name }

    /** Title to fill-in intent of the rows that WidgetListService gives the widget's list. */
    private fun rows(widgetId: Int): Map<String, Intent> {
        // Takes the widget's last RemoteViews, builds the list factory from the intent set as the
        // adapter, and maps each row's text to the fill-in intent of its click response.
        val views = getField<Any>(getField<Map<Int, Any>>(widgets, "widgetInfos")[widgetId], "lastRemoteViews")
        val factory = Robolectric.setupService(WidgetListService::class.java)
            .onGetViewFactory(getField(action(views, "SetRemoteViewsAdapterIntent"), "mIntent")).apply { onCreate() }
        return (0 until factory.count).map(factory::getViewAt).associate {
            (it.apply(app, FrameLayout(app)) as TextView).text.toString() to getField(getField(action(it, "SetOnClickResponse"), "mResponse"), "mFillIntent")
        }
    }

    /** Android makes a new provider object for each broadcast. */
    private fun broadcast(intent: Intent) = WidgetAllFiles().onReceive(app, intent)

    private fun click(widgetId: Int, title: String, done: () -> Boolean) {
        // The row's fill-in extras are copied onto the broadcast, as the launcher does when a row
        // is tapped.
        broadcast(Intent(app, WidgetAllFiles::class.java).setAction("info.weldanix.notepad_alarmclock.CLICK_ON_WIDGET_LIST_ITEM")
            .putExtras(rows(widgetId)[title]!!))
        // Polls up to 500 times, sleeping 10 ms after each idle while done() is false, so async
        // loading can finish.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (!done()) Thread.sleep(10) }
    }

    @Test
    fun listShowsTheFolderFilesClicksOpenFoldersAndNotesAndAnUpdateKeepsTheFolder() {
        val widgetId = widgets.createWidget(WidgetAllFiles::class.java, R.layout.widget_folder)
        // Only the top-level entries show; "plan" sits inside "work".
        assertEquals(setOf("work", "secret"), rows(widgetId).keys)
        click(widgetId, "secret") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.folder_is_lock), ShadowToast.getTextOfLatestToast())

        // Clicking a folder switches the widget's list to that folder's children.
        click(widgetId, "work") { rows(widgetId).keys == setOf("plan") }
        click(widgetId, "plan") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        // The note opens with both its own id and its parent folder's id.
        assertEquals(listOf(NoteActivity::class.java.name, note.id, folder.id), listOf(started.component?.className,
            started.getLongExtra("info.weldanix.notepad.storage.NOTE_ID", -1), started.getLongExtra("info.weldanix.notepad.storage.PARENT_ID", -1)))

        // An update broadcast redraws the widget and keeps the folder that was open, so "plan" is
        // still the only row.
        broadcast(Intent(app, WidgetAllFiles::class.java).setAction("info.weldanix.notepad_alarmclock.ACTION_UPDATE"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("plan"), rows(widgetId).keys)
    }
}
