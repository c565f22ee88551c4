/*
 * Builds the app's notifications from App.context on the CHANNEL_NORMAL channel, which
 * App.onCreate creates. attachStick posts an ongoing notification for a file: a tap opens
 * ListActivity or NoteActivity, and a "detach" action starts DetachStickService with the file id.
 * detachStick removes that notification. Both use file.id.toInt() as the notification id, and
 * attachStick also uses it as the request code, so detachStick(id) cancels exactly what
 * attachStick(file) posted.
 */
package app.notepad.core.notification.system

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import info.weldanix.notepad_alarmclock.App
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt
import info.weldanix.notepad_alarmclock.list.ListActivity
import info.weldanix.notepad_alarmclock.note.NoteActivity
import info.weldanix.notepad_alarmclock.notification.notification_system.DetachStickService

/** The app's notifications: the services' foreground notification and the sticky notes attached to the notification bar. */
object NotificationHelper {
    /**
     * Extra key that carries the file id to DetachStickService.
     */
    const val FILE_ID = "info.weldanix.notepad.storage.FILE_ID"

    /**
     * A bare notification with the app name as its title and no tap action.
     */
    fun createServiceNotification(): Notification =
        NotificationCompat.Builder(App.context, App.CHANNEL_NORMAL)
            .setSmallIcon(R.drawable.ic_edit)
            .setContentTitle(App.context.getString(R.string.app_name))
            .build()

    /** Shows the note or list as an ongoing notification that opens it on a tap, with a "detach" action that removes it. */
    fun attachStick(file: File) {
        val context = App.context
        // A file with role LIST opens ListActivity under the LIST_ID key; every other role opens
        // NoteActivity under NOTE_ID.
        val isList = file.role == FileKt.LIST
        val open = Intent(context, if (isList) ListActivity::class.java else NoteActivity::class.java)
            .putExtra("info.weldanix.notepad.storage.PARENT_ID", file.parent)
            .putExtra(if (isList) "info.weldanix.notepad.storage.LIST_ID" else "info.weldanix.notepad.storage.NOTE_ID", file.id)
            .putExtra("EXTRA_LAUNCHED_BY_NOTIFICATION", true)
        // The per-file request code keeps the PendingIntents of different files apart, because
        // Intent equality ignores extras. FLAG_UPDATE_CURRENT refreshes the extras when the same
        // file is attached again.
        val detach = PendingIntent.getService(
            context, file.id.toInt(),
            Intent(context, DetachStickService::class.java).putExtra(FILE_ID, file.id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The collapsed text and the expanded BigTextStyle both show simpleContent.
        // setOngoing(true) stops the user from swiping it away.
        val notification = NotificationCompat.Builder(context, App.CHANNEL_NORMAL)
            .setSmallIcon(R.drawable.ic_edit)
            .setContentTitle(file.title)
            .setContentText(file.simpleContent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(file.simpleContent))
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(context, file.id.toInt(), open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .addAction(0, context.getString(R.string.detach), detach)
            .build()
        // Posting again with the same id replaces this file's earlier notification, so attaching
        // twice still shows one.
        NotificationManagerCompat.from(context).notify(file.id.toInt(), notification)
    }

    /**
     * toInt keeps the low 32 bits, the same conversion attachStick used, so the ids match.
     */
    fun detachStick(fileId: Long) = NotificationManagerCompat.from(App.context).cancel(fileId.toInt())
}
