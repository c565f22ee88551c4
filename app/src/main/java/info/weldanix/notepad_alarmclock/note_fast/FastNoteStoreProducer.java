/*
 * A zero-argument Kotlin function that hands back the held activity's view model store each time
 * it is invoked.
 */
package info.weldanix.notepad_alarmclock.note_fast;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FastNoteStoreProducer extends Lambda implements Function0 {
    public final ComponentActivity activity;

    @Override
    public Object invoke() {
        // Read on each call, not cached.
        return this.activity.getViewModelStore();
    }

    public FastNoteStoreProducer(final ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }
}
