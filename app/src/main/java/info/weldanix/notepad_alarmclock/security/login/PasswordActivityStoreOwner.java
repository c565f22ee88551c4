package info.weldanix.notepad_alarmclock.security.login;

import androidx.activity.ComponentActivity;

import m.s.o0;

import r.q.b.a;
import r.q.c.j;
import r.q.c.k;

/**
 * Supplier given to PasswordActivity's view model holder; it holds the activity whose store it
 * returns.
 */
public final class PasswordActivityStoreOwner extends k implements a {
    public final ComponentActivity activity;

    public PasswordActivityStoreOwner(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object e() {
        o0 viewModelStore = this.activity.r();
        j.d(viewModelStore, "viewModelStore");
        return viewModelStore;
    }
}
