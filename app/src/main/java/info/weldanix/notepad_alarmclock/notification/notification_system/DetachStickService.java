/*
 * Detaches the stick notification for one file: the service goes foreground under id 44, then
 * passes the FILE_ID extra to NotificationHelper.detachStick.
 */
package info.weldanix.notepad_alarmclock.notification.notification_system;

import android.app.IntentService;
import android.content.Intent;

import app.notepad.core.notification.system.NotificationHelper;

public final class DetachStickService extends IntentService {

    public DetachStickService() {
        super("StickCancelService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
        startForeground(44, notificationHelper.createServiceNotification());
        // The foreground call above comes first, so a null intent only skips the detach.
        if (intent == null) return;
        // A missing extra gives file id 0.
        notificationHelper.detachStick(intent.getLongExtra(NotificationHelper.FILE_ID, 0));
    }
}
