package info.weldanix.notepad_alarmclock.security.login;

import androidx.activity.ComponentActivity;

import m.s.n0;

import r.q.b.a;
import r.q.c.j;
import r.q.c.k;

/**
 * Supplier given to PasswordActivity's view model holder; it holds the activity whose factory it
 * returns.
 */
public final class PasswordActivityFactory extends k implements a {

    public final ComponentActivity activity;
    public PasswordActivityFactory(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object e() {
        n0.b_2 factory = this.activity.o();
        j.d(factory, "defaultViewModelProviderFactory");
        return factory;
    }
}
