package info.weldanix.notepad_alarmclock.note_fast;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's default view-model factory when invoked, which happens only when the
 * view model is first built.
 */
public final class FastNoteActivity$DefaultViewModelFactory extends Lambda implements Function0 {
    public final ComponentActivity $this_viewModels;

    @Override
    public Object invoke() {
        final ViewModelProvider.Factory factory = this.$this_viewModels.getDefaultViewModelProviderFactory();
        return factory;
    }

    public FastNoteActivity$DefaultViewModelFactory(final ComponentActivity $this_viewModels) {
        super(0);
        this.$this_viewModels = $this_viewModels;
    }
}
