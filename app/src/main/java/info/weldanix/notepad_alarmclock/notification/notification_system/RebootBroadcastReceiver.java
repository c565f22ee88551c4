package info.weldanix.notepad_alarmclock.notification.notification_system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import app.notepad.core.data.AlarmRepository;
import app.notepad.core.notification.system.RebootAlarmObserver;
import app.notepad.core.util.extensions.AlarmUtils;

import r.q.c.j;

public final class RebootBroadcastReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        j.e(context, "context");
        j.e(intent, "intent");
        AlarmRepository repository = AlarmRepository.INSTANCE;
        // The intent action is not checked, so any broadcast that reaches this receiver does the
        // same work.
        LiveData alarmsLD = AlarmRepository.database.alarmDao().getAlarms();
        // If the DAO returns null, nothing is scheduled.
        if (alarmsLD != null) AlarmUtils.observeOnce(alarmsLD, RebootAlarmObserver.INSTANCE);
    }
}
