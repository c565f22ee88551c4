/*
 * Enters the foreground under id 554433 with the shared service notification and does nothing with
 * the intent; FastNoteService posts its own foreground notification under that same id.
 */
package info.weldanix.notepad_alarmclock.notification.notification_system;

import android.app.IntentService;
import android.content.Intent;

import app.notepad.core.notification.system.NotificationHelper;

public final class CancelCreateNoteNotService extends IntentService {

    public CancelCreateNoteNotService() {
        super("StickCancelService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        startForeground(554433, NotificationHelper.INSTANCE.createServiceNotification());
    }
}
