/*
 * Keeps an ongoing notification whose tap opens FastNoteActivity, running as a foreground service.
 * onCreate builds that notification and the binder once, and onBind hands back that binder. Each
 * start command either stops the service, when the FAST_NOTE_COMMAND extra holds the stop value,
 * or asks the system to recreate it if it is killed.
 */
package info.weldanix.notepad_alarmclock.notification.notification_system;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.notepad.core.notification.system.NotificationHelper;

import info.weldanix.notepad_alarmclock.App;
import info.weldanix.notepad_alarmclock.R;
import info.weldanix.notepad_alarmclock.note_fast.FastNoteActivity;

import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;

public final class FastNoteService extends Service {

    public final class FastNoteBinder extends Binder {
        public FastNoteBinder() {
            super();
        }
    }

    /**
     * Set at the end of onCreate, which the system runs before onBind, so onBind sees it already
     * assigned.
     */
    public FastNoteBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
        App.Companion contextHolder = App.Companion;
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the quick-note screen out of the back
        // stack and the recents list.
        Intent startFastNoteIntent = new Intent(
                contextHolder.getContext(),
                FastNoteActivity.class)
                .setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 554433 matches the foreground notification id. FLAG_UPDATE_CURRENT
        // refreshes an existing matching PendingIntent, and Android 12 and later require
        // mutability to be stated, here FLAG_MUTABLE.
        PendingIntent createNote = PendingIntent.getActivity(contextHolder.getContext(), 554433,
                startFastNoteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification notification;
        // From Android O the notification uses the normal channel and also sets a ticker, a
        // timestamp and the default alerts. Below O channels do not exist, so the channel id there
        // has no effect and only title, icon, tap action and the ongoing flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(contextHolder.getContext(), App.CHANNEL_NORMAL);
            builder.setContentTitle(contextHolder.getContext().getString(R.string.write_something));
            builder.setContentIntent(createNote);
            builder.setSmallIcon(R.drawable.ic_edit);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(false); // the notification stays after it is tapped
            builder.setTicker(contextHolder.getContext().getString(R.string.write_something));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setOngoing(true);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(contextHolder.getContext(), App.CHANNEL_HIGH);
            builder.setContentTitle(contextHolder.getContext().getString(R.string.write_something));
            builder.setSmallIcon(R.drawable.ic_edit);
            builder.setContentIntent(createNote);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            notification = builder.build();
        }
        // Shares id 554433 with CancelCreateNoteNotService, so both services post into the same
        // notification slot of this app.
        startForeground(554433, notification);
        binder = new FastNoteBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent and any other extra value fall through to START_STICKY; only the exact
        // stop value ends the service.
        if (Intrinsics.areEqual(intent == null ? null : intent.getStringExtra("info.weldanix.FAST_NOTE_COMMAND"), "info.weldanix.STOP_SERVICE")) {
            // Останавливаем foreground режим.
            stopForeground(true);
            // Останавливаем сервис
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY makes the system recreate the service after it is killed, calling
        // onStartCommand again, with a null intent when no start requests are pending.
        return START_STICKY;
    }
}
