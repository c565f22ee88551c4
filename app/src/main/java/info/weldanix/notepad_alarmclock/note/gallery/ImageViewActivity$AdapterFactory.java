package info.weldanix.notepad_alarmclock.note.gallery;

import androidx.appcompat.app.AppCompatActivity;

import app.notepad.core.note.gallery.ImageViewModelFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ImageViewActivity$AdapterFactory extends Lambda implements Function0 {
    public final AppCompatActivity $host;
    public final ImageViewActivity this$0;

    @Override
    public Object invoke() {
        // Built when the view model is first requested, so the intent extras are read at that
        // point, not when this object is created.
        return new ImageViewModelFactory(this.$host, this.$host.getIntent().getExtras(), this.this$0);
    }

    public ImageViewActivity$AdapterFactory(final AppCompatActivity $host, final ImageViewActivity this$0) {
        super(0);
        this.$host = $host;
        this.this$0 = this$0;
    }
}
