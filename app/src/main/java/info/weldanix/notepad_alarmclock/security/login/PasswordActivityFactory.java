/*
 * A zero-argument function used as ViewModelLazy's factory producer: each invoke returns a new
 * PasswordViewModelFactory bound to the stored activity.
 */
package info.weldanix.notepad_alarmclock.security.login;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PasswordActivityFactory extends Lambda implements Function0 {

    public final ComponentActivity activity;
    public PasswordActivityFactory(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return new PasswordViewModelFactory(this.activity);
    }
}
