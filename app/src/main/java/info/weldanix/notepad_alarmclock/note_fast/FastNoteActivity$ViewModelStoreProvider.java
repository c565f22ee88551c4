package info.weldanix.notepad_alarmclock.note_fast;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Returns the activity's own view-model store, so the view model survives configuration changes of
 * this activity.
 */
public final class FastNoteActivity$ViewModelStoreProvider extends Lambda implements Function0 {
    public final ComponentActivity $this_viewModels;

    @Override
    public Object invoke() {
        final ViewModelStore store = this.$this_viewModels.getViewModelStore();
        return store;
    }

    public FastNoteActivity$ViewModelStoreProvider(final ComponentActivity $this_viewModels) {
        super(0);
        this.$this_viewModels = $this_viewModels;
    }
}
