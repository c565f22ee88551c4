/*
 * Displays an image from a note, taking its URI and note id from the launching intent. Both values
 * and the ImageViewModel are built lazily because the constructor runs before the intent is
 * available. The view model's factory comes from ImageViewModelFactoryProducer. onCreate applies
 * the saved theme, inflates the layout and observes the view model's image actions, and onDestroy
 * marks the adapter inactive.
 */
package info.weldanix.notepad_alarmclock.note.gallery;

import android.os.Bundle;

import info.weldanix.notepad_alarmclock.common.prefs.AppSettings;
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils;
import app.notepad.core.media.adapter.ImageAdapter;
import app.notepad.core.note.NoteViewModel;
import app.notepad.core.note.gallery.ImageBaseActivity;
import app.notepad.core.note.gallery.ImageObserver;
import app.notepad.core.note.gallery.ImageViewModel;

import androidx.lifecycle.ViewModelLazy;

import info.weldanix.notepad_alarmclock.R;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;


public final class ImageViewActivity extends ImageBaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public final Lazy imageUriLazy;
    public final Lazy noteIdLazy;
    public final Lazy viewModelLazy;
    public ImageAdapter adapter;
    public ImageViewModel.ImageListener listener;
    public String imageUri;
    public int position;

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getAdapter().isActive = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate and setContentView so that inflated views
        // use it.
        this.setTheme(AlarmUtils.getThemeStyle(AppSettings.getThemeId()));
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_image_view);
        ((ImageViewModel) this.viewModelLazy.getValue()).imageActionLiveData.observe(this, new ImageObserver(this));
    }

    // Throws if the adapter has not been set yet.
    public final ImageAdapter getAdapter() {
        final ImageAdapter adapter = this.adapter;
        if (adapter != null) {
            return adapter;
        }
        // This helper always throws, so the throw null after it is never reached; it only
        // satisfies the compiler.
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    public ImageViewActivity() {
        final class ImageUriProducer extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                // A missing IMAGE_URI extra fails with IllegalStateException on the first access
                // of the lazy value.
                String stringExtra = ImageViewActivity.this.getIntent().getStringExtra("IMAGE_URI");
                if (stringExtra == null) {
                    throw new IllegalStateException("intent is null");
                }
                return stringExtra;
            }

            public ImageUriProducer() {
                super(0);
            }
        }
        this.imageUriLazy = kotlin.LazyKt.lazy(new ImageUriProducer());
        final class NoteIdProducer extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                // An absent note id reads as 0.
                return ImageViewActivity.this.getIntent().getLongExtra(NoteViewModel.NOTE_ID, 0L);
            }

            public NoteIdProducer() {
                super(0);
            }
        }
        this.noteIdLazy = kotlin.LazyKt.lazy(new NoteIdProducer());
        ImageViewModelFactoryProducer factoryProducer = new ImageViewModelFactoryProducer(this, this);
        // The view model is created and cached in this activity's ViewModelStore on the first
        // getValue call, which happens in onCreate.
        this.viewModelLazy = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(ImageViewModel.class), this::getViewModelStore, factoryProducer);
    }
}
