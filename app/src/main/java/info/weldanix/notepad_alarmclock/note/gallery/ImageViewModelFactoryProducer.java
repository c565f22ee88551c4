/*
 * Supplies the factory that ViewModelLazy uses to build ImageViewModel, passing the host, the host
 * intent's extras and the image activity; ImageViewActivity passes itself for both.
 */
package info.weldanix.notepad_alarmclock.note.gallery;

import androidx.appcompat.app.AppCompatActivity;

import app.notepad.core.note.gallery.ImageViewModelFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ImageViewModelFactoryProducer extends Lambda implements Function0 {
    public final AppCompatActivity host;
    public final ImageViewActivity activity;

    @Override
    public Object invoke() {
        return new ImageViewModelFactory(this.host, this.host.getIntent().getExtras(), this.activity);
    }

    public ImageViewModelFactoryProducer(final AppCompatActivity host, final ImageViewActivity activity) {
        super(0);
        this.host = host;
        this.activity = activity;
    }
}
