/*
 * Feeds a home-screen widget's list: the factory loads the files of one folder through
 * AlarmRepository and turns each into a row whose click carries the file id and the widget id.
 */
package info.weldanix.notepad_alarmclock.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/**
 * The same key is read from the service intent to pick the folder and written into each row's
 * click extras.
 */
private const val FILE_ID = "info.weldanix.notepad.storage.FILE_ID"

/** Rows of the widget's list: the files of the folder FILE_ID, each filled in with its id and the widget id for the click. */
class WidgetListService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = object : RemoteViewsFactory {
        private var files = emptyList<File>()
        override fun onCreate() = onDataSetChanged()
        override fun onDataSetChanged() {
            // Runs from onCreate and whenever the widget asks for fresh data; an intent without
            // FILE_ID lists the root folder's files.
            files = AlarmRepository.getFiles(intent.getLongExtra(FILE_ID, FileKt.ROOT))
        }
        override fun onDestroy() {}
        override fun getCount() = files.size
        override fun getViewAt(position: Int) = RemoteViews(packageName, R.layout.widget_file_item).apply {
            setTextViewText(R.id.widget_file_title, files[position].title)
            // The fill-in intent is merged with the pending intent template set on the list's
            // collection view; a missing widget id extra becomes -1.
            setOnClickFillInIntent(R.id.widget_file_title, Intent().putExtra(FILE_ID, files[position].id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)))
        }
        override fun getLoadingView(): RemoteViews? = null
        override fun getViewTypeCount() = 1
        // Ids are the stored file ids, which is what lets hasStableIds return true.
        override fun getItemId(position: Int) = files[position].id
        override fun hasStableIds() = true
    }
}
