/*
 * On each received broadcast, loads the alarm list LiveData from the alarm DAO and passes it, with
 * RebootAlarmObserver, to AlarmUtils.observeOnce. A null LiveData means nothing is observed.
 */
package info.weldanix.notepad_alarmclock.notification.notification_system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import info.weldanix.notepad_alarmclock.storage.AlarmRepository;
import app.notepad.core.notification.system.RebootAlarmObserver;
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils;

import kotlin.jvm.internal.Intrinsics;

public final class RebootBroadcastReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both parameters are checked for null and throw at once if either is missing.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        LiveData alarmsLD = AlarmRepository.database.getAlarmDao().getAlarms();
        if (alarmsLD != null) AlarmUtils.observeOnce(alarmsLD, RebootAlarmObserver.INSTANCE);
    }
}
