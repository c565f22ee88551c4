/*
 * Cancels a single alarm from a notification action. The service first goes foreground with the
 * shared service notification. Then, for an intent whose action is "CancelALARM", it reads the
 * alarm id and hands it to CancelAlarmTask in a coroutine.
 */
package info.weldanix.notepad_alarmclock.notification.notification_system;

import android.app.IntentService;
import android.content.Intent;

import app.notepad.core.notification.system.CancelAlarmTask;
import app.notepad.core.notification.system.NotificationHelper;

import info.weldanix.notepad_alarmclock.storage.AlarmRepository;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

public final class AlarmNotificationCancelService extends IntentService {

    public AlarmNotificationCancelService() { super("AlarmNotificationCancelService"); }

    @Override
    public void onHandleIntent(Intent intent) {
        // This runs before the action check, so every intent, including a null or unrecognised
        // one, puts the service in the foreground under id 43.
        startForeground(43, NotificationHelper.INSTANCE.createServiceNotification());
        if (Intrinsics.areEqual(intent == null ? null : intent.getAction(), "CancelALARM")) {
            // A missing extra gives id 0.
            long id = intent.getLongExtra(AlarmRepository.ALARM_ID, 0);
            // launches the task that cancels the alarm in a scope on the main dispatcher
            BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CancelAlarmTask(id, this));
        }
    }
}
