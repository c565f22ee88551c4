package info.weldanix.notepad_alarmclock.notification.notification_system;

import android.app.IntentService;
import android.content.Intent;

import app.notepad.core.notification.system.CancelAlarmTask;
import app.notepad.core.notification.system.NotificationHelper;
import app.notepad.core.util.extensions.AlarmUtils;

import r.n.f;
import r.q.c.j;

import s.a.k2.o_2;
import s.a.m1;
import s.a.n0;
import s.a.p1;
import s.a.u_2;

public final class AlarmNotificationCancelService extends IntentService {

    public AlarmNotificationCancelService() { super("AlarmNotificationCancelService"); }

    @Override
    public void onHandleIntent(Intent intent) {
        // Runs before the action check, so every intent, even a null one, puts the service in the
        // foreground with notification id 43.
        startForeground(43, NotificationHelper.INSTANCE.createServiceNotification());
        // Only the "CancelALARM" action does work. A null intent gives a null action and does
        // nothing more.
        if (j.a(intent == null ? null : intent.getAction(), "CancelALARM")) {
            // A missing extra gives id 0.
            long id = intent.getLongExtra("info.weldanix.notepad.storage.ALARM_ID", 0);
            // scope on the main dispatcher that cancels the alarm in the background
            u_2 job = AlarmUtils.createJob(null, 1);
            n0 dispatchers = n0.a;
            p1 mainDispatcher = o_2.c;
            f context = f.a.a_2.d((m1) job, mainDispatcher);
            AlarmUtils.launch(new s.a.k2.f(context), null, null, new CancelAlarmTask(id, this, null), 3, null);
        }
    }
}
