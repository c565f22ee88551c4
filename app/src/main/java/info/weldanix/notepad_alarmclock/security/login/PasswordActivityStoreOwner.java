/*
 * Hands the activity's own ViewModelStore to PasswordActivity's ViewModelLazy each time it is
 * invoked, so the view model lives in that store and comes back from it on later lookups.
 */
package info.weldanix.notepad_alarmclock.security.login;

import androidx.activity.ComponentActivity;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Supplier given to PasswordActivity's view model holder; it holds the activity whose store it
 * returns.
 */
public final class PasswordActivityStoreOwner extends Lambda implements Function0 {
    public final ComponentActivity activity;

    public PasswordActivityStoreOwner(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        ViewModelStore viewModelStore = this.activity.getViewModelStore();
        // Throws, naming viewModelStore, if the activity returns null, so the lazy holder never
        // gets a null store.
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
        return viewModelStore;
    }
}
