/*
 * A zero-argument Kotlin function that hands back the held activity's default view model factory
 * each time it is invoked.
 */
package info.weldanix.notepad_alarmclock.note_fast;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FastNoteFactoryProducer extends Lambda implements Function0 {
    public final ComponentActivity activity;

    @Override
    public Object invoke() {
        return this.activity.getDefaultViewModelProviderFactory();
    }

    public FastNoteFactoryProducer(final ComponentActivity activity) {
        // Arity 0, matching the no-argument invoke of Function0.
        super(0);
        this.activity = activity;
    }
}
