/*
 * Quick note editor that can also take dictated text. The constructor sets up a lazily created
 * FastNoteViewModel and registers a multiple-permission request whose results go to
 * PermissionResultCallback. onCreate applies the theme and wires editor changes and the save,
 * cancel and speech clicks to listeners that hold this activity. It shows the speech button only
 * if some activity handles speech recognition, then starts observing the view model's text and
 * permission state. Recognized speech comes back through appendSpeechResult.
 */
package info.weldanix.notepad_alarmclock.note_fast;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelLazy;

import info.weldanix.notepad_alarmclock.common.prefs.AppSettings;
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils;
import app.notepad.core.fastnote.FastNoteCancelClickListener;
import app.notepad.core.fastnote.FastNotePermissionObserver;
import app.notepad.core.fastnote.FastNoteSaveClickListener;
import app.notepad.core.fastnote.FastNoteSpeechClickListener;
import app.notepad.core.fastnote.FastNoteTextObserver;
import app.notepad.core.fastnote.FastNoteTextWatcher;
import app.notepad.core.fastnote.FastNoteViewModel;
import app.notepad.core.fastnote.PermissionResultCallback;
import app.notepad.core.voice.speech.callback.SpeechResultListener;

import info.weldanix.notepad_alarmclock.R;
import info.weldanix.notepad_alarmclock.view.BaseActivity;

import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

public final class FastNoteActivity extends BaseActivity implements SpeechResultListener {
    public static final int DEFAULT_CODE = 0;
    public final Lazy viewModelLazy;
    public final ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    public FastNoteViewModel getViewModel() {
        // The first call creates and caches the view model; later calls return the same instance.
        return (FastNoteViewModel)this.viewModelLazy.getValue();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        this.setTheme(AlarmUtils.getThemeStyle(AppSettings.getThemeId()));
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_fast_note);
        ((AppCompatEditText)this.findViewById(R.id.editor)).addTextChangedListener(new FastNoteTextWatcher(this));
        ((CardView)this.findViewById(R.id.save_btn)).setOnClickListener(new FastNoteSaveClickListener(this));
        ((ImageView)this.findViewById(R.id.cancel_btn)).setOnClickListener(new FastNoteCancelClickListener(this));
        final Intent intentCheckVoice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks the package manager which activities can handle a speech request; an empty list
        // means none is installed.
        final List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(intentCheckVoice, 0);
        final CardView speech_btn = (CardView)this.findViewById(R.id.speech_btn);
        // With no handler the speech button is removed (View.GONE), and its click listener never
        // fires.
        speech_btn.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        ((CardView)this.findViewById(R.id.speech_btn)).setOnClickListener(new FastNoteSpeechClickListener(this));
        this.getViewModel().observeText(this, new FastNoteTextObserver(this));
        this.getViewModel().observePermission(this, new FastNotePermissionObserver(this));
    }

    public FastNoteActivity() {
        // ViewModelLazy takes the store from FastNoteStoreProducer and the factory from
        // FastNoteFactoryProducer, and builds nothing until getViewModel is first called.
        viewModelLazy = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(FastNoteViewModel.class), new FastNoteStoreProducer(this),
                new FastNoteFactoryProducer(this));
        // registerForActivityResult must run before the activity is started, and registering in
        // the constructor guarantees that.
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultCallback(this));
    }

    @Override
    public void appendSpeechResult(final String s) {
        // Blank results, such as only spaces, leave the editor untouched.
        if (!StringsKt.isBlank(s)) {
            // The result is appended with no separator: "buy " plus "milk" gives "buy milk".
            final String concat = ((AppCompatEditText)this.findViewById(R.id.editor)).getText() + s;
            ((AppCompatEditText)this.findViewById(R.id.editor)).setText(concat);
            final AppCompatEditText editor = (AppCompatEditText)this.findViewById(R.id.editor);
            final Editable text = ((AppCompatEditText)this.findViewById(R.id.editor)).getText();
            int length = 0;
            if (text != null) {
                length = text.length();
            }
            // The cursor moves to the end of the new text, 8 in the example above; a null text
            // puts it at 0.
            editor.setSelection(length);
        }
    }
}
