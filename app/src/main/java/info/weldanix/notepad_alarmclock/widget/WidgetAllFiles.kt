/*
 * Runs a home-screen widget that lists the files of one folder and responds to taps on its rows.
 * updateWidget binds the list to WidgetListService with the current folder id and installs one
 * broadcast template so row taps come back to this provider. onReceive redraws every placed widget
 * on a refresh action. On a row tap it loads the file on a background coroutine: an unlocked
 * folder becomes the new parentId and the widget is redrawn, a locked folder shows a toast, and a
 * note or list opens its activity. The companion's parentId is the only state that carries
 * navigation from one broadcast to the next.
 */
package info.weldanix.notepad_alarmclock.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import android.widget.Toast
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import info.weldanix.notepad_alarmclock.storage.SecurityState
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.list.ListActivity
import info.weldanix.notepad_alarmclock.note.NoteActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetAllFiles : AppWidgetProvider() {

    companion object{
        private const val ACTION_UPDATE = "info.weldanix.notepad_alarmclock.ACTION_UPDATE"
        private const val ACTION_CLICK_ON_WIDGET_LIST_ITEM = "info.weldanix.notepad_alarmclock.CLICK_ON_WIDGET_LIST_ITEM"
        /**
         * The click branch reads the tapped file's id under this key, and a click broadcast
         * without it yields -1 and is ignored.
         */
        private const val FILE_ID = "info.weldanix.notepad.storage.FILE_ID"
        private const val PARENT_ID = "info.weldanix.notepad.storage.PARENT_ID"
        private const val NOTE_ID = "info.weldanix.notepad.storage.NOTE_ID"
        private const val LIST_ID = "info.weldanix.notepad.storage.LIST_ID"
        /**
         * Every widget uses this same code and target intent, so PendingIntent.getBroadcast
         * returns one shared template, because extras do not make PendingIntents distinct.
         */
        const val REQUEST_CODE = 0

        /**
         * Folder whose contents the list shows. It starts at 1 and changes only when an unlocked
         * folder is clicked. It is kept here, as each broadcast gets a new provider object.
         */
        var parentId : Long = FileKt.ROOT
    }


    /**
     * Reads parentId when called, so a caller that changes folders must set parentId first, as the
     * folder branch of onReceive does.
     */
    fun updateWidget(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int
    ) {
        val widgetViews = RemoteViews(context?.packageName, R.layout.widget_folder)

        val parent = parentId

        val intent = Intent(context, WidgetListService::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        intent.putExtra(FILE_ID, parent)
        // Intent.filterEquals ignores extras, so the intent's own URI form is copied into its data
        // to make it unique per widget id and folder. Without it the system could reuse an adapter
        // bound to another widget or folder.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        widgetViews.setRemoteAdapter(R.id.widget_files_list, intent)

        val clickIntent = Intent(context, WidgetAllFiles::class.java)
        clickIntent.action = ACTION_CLICK_ON_WIDGET_LIST_ITEM
        clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // FLAG_MUTABLE lets each row's fill-in intent add its extras, such as FILE_ID, to this
        // template. An immutable template would deliver clicks without the file id.
        val clickPendingIntent =
            PendingIntent.getBroadcast(
                context,
                REQUEST_CODE,
                clickIntent,
                PendingIntent.FLAG_MUTABLE
            )

        widgetViews.setPendingIntentTemplate(R.id.widget_files_list, clickPendingIntent)

        appWidgetManager?.updateAppWidget(appWidgetId, widgetViews)
        // updateAppWidget alone may leave the old rows in place, so this forces the list's data to
        // reload after a folder change.
        appWidgetManager?.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_files_list)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val intentAction = intent?.action
        if (intentAction == ACTION_UPDATE) {

            val widget = ComponentName(context?.packageName ?: "", WidgetAllFiles::class.java.name)
            val mgr = AppWidgetManager.getInstance(context)

            val widgetIds = mgr.getAppWidgetIds(widget)
            for (id in widgetIds) {
                updateWidget(context, mgr, id)
            }
        } else if (intentAction == ACTION_CLICK_ON_WIDGET_LIST_ITEM) {

            // -1 is the "no id" sentinel, so a click without FILE_ID does nothing.
            val id = intent!!.getLongExtra(FILE_ID, -1)
            if (id != -1L) {
                // GlobalScope.launch runs on Dispatchers.Default, so the repository lookup stays
                // off the main thread, and the UI steps below switch to Main explicitly.
                GlobalScope.launch {
                    val file = AlarmRepository.getFile(id) ?: return@launch
                    when(file.role){
                        // folder
                        FileKt.FOLDER -> {
                            // A folder that is not unlocked leaves parentId unchanged, so the
                            // widget keeps showing the current folder.
                            if(SecurityState.isFolderUnlocked(file.id)){
                                // показываем содержимое папки
                                parentId = id
                                withContext(Dispatchers.Main){
                                    // The widget id comes from the click broadcast itself, and is
                                    // -1 when the broadcast carries none.
                                    val wId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
                                    val appWidgetManager = AppWidgetManager.getInstance(context)
                                    updateWidget(context, appWidgetManager, wId)
                                }

                            }else{
                                withContext(Dispatchers.Main){
                                    Toast.makeText(context, context?.getString(R.string.folder_is_lock), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        // note
                        FileKt.NOTE -> {
                            if(context != null){
                                val startIntent = Intent(context, NoteActivity::class.java)
                                // Passes the folder the widget is showing, not the note's id,
                                // which goes in NOTE_ID.
                                startIntent.putExtra(PARENT_ID, parentId)
                                startIntent.putExtra(NOTE_ID, id)
                                // NEW_TASK is required to start an activity from a receiver
                                // context, and CLEAR_TASK makes the opened screen the only one in
                                // its task.
                                startIntent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                context.startActivity(startIntent)
                            }
                        }
                        // list
                        FileKt.LIST -> {
                            if(context != null){
                                val startIntent = Intent(context, ListActivity::class.java)
                                startIntent.putExtra(PARENT_ID, parentId)
                                startIntent.putExtra(LIST_ID, id)
                                startIntent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                context.startActivity(startIntent)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // A null id array updates nothing.
        appWidgetIds?.forEach {
            updateWidget(context, appWidgetManager, it)
        }
    }
}
