/*
 * Shows text shared into the app through an intent and lets the user put it into a new or existing
 * note. onCreate reads the subject and text extras and decides once whether the text is a valid
 * URL. It hands this activity to the type-toggle and note-target listeners and initializes
 * RootController with a ReceiverDataListener, then shows the link pane or the text pane.
 * showTextData and showLinkData switch the same two containers and swap the toggle backgrounds,
 * recording the visible pane in linkShown.
 */
package info.weldanix.notepad_alarmclock.data_receiver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import info.weldanix.notepad_alarmclock.common.utils.RootController;
import app.notepad.core.receiver.LinkTypeClickListener;
import app.notepad.core.receiver.NewNoteClickListener;
import app.notepad.core.receiver.OldNoteClickListener;
import app.notepad.core.receiver.ReceiverBaseActivity;
import app.notepad.core.receiver.ReceiverDataListener;
import app.notepad.core.receiver.TextTypeClickListener;

import info.weldanix.notepad_alarmclock.R;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

public final class DataReceiverActivity extends ReceiverBaseActivity {
    public static final int DEFAULT_REQUEST = 0;
    public String subject;
    public String linkAddress;
    /**
     * Set once in onCreate; URLUtil.isValidUrl gives false for null or empty text, so missing text
     * counts as plain text.
     */
    public boolean isLink;
    /**
     * True while the link pane is shown; each show method sets it as its last step.
     */
    public boolean linkShown;

    @Override
    public void onBackPressed() {
        // A fragment in the container is removed first, so one back press closes it and a second
        // press leaves the activity.
        if (!popFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_receive_outer_data);
        this.subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        this.linkAddress = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        this.isLink = URLUtil.isValidUrl(this.linkAddress);
        ((LinearLayout) this.findViewById(R.id.type_text)).setOnClickListener(new TextTypeClickListener(this));
        ((LinearLayout) this.findViewById(R.id.type_link)).setOnClickListener(new LinkTypeClickListener(this));
        ((LinearLayout) this.findViewById(R.id.to_new_note)).setOnClickListener(new NewNoteClickListener(this));
        ((LinearLayout) this.findViewById(R.id.old_note_cv)).setOnClickListener(new OldNoteClickListener(this));
        RootController.INSTANCE.initialize(this, new ReceiverDataListener(this));
        if (isLink) {
            showLinkData();
            return;
        }
        ((LinearLayout) findViewById(R.id.actions_container)).setVisibility(View.GONE);
        showTextData();
    }

    // Removes the fragment shown in the container; returns false when there is none.
    public final boolean popFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            // commit schedules the removal rather than running it at once, but the press already
            // counts as handled.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            return true;
        }
        return false;
    }

    public final void showTextData() {
        final LinearLayout textContainer = (LinearLayout) findViewById(R.id.data_text_container);
        // The text and link containers are always set opposite to each other.
        textContainer.setVisibility(View.VISIBLE);
        final View linkContainer = findViewById(R.id.data_link_container);
        linkContainer.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.type_text)).setBackground(ContextCompat.getDrawable(this, R.drawable.background_item_file_name));
        ((LinearLayout) findViewById(R.id.type_link)).setBackground(ContextCompat.getDrawable(this, R.drawable.background_surface_color));
        // Null parts become empty and are joined without a separator: subject "Hi" and text
        // "there" show "Hithere".
        final String concat = Objects.toString(this.subject, "") + Objects.toString(this.linkAddress, "");
        ((TextView) findViewById(R.id.data_text)).setText(concat);
        this.linkShown = false;
    }

    public final void showLinkData() {
        final LinearLayout textContainer = (LinearLayout) findViewById(R.id.data_text_container);
        textContainer.setVisibility(View.GONE);
        final View linkContainer = findViewById(R.id.data_link_container);
        linkContainer.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.type_text)).setBackground(ContextCompat.getDrawable(this, R.drawable.background_surface_color));
        ((LinearLayout) findViewById(R.id.type_link)).setBackground(ContextCompat.getDrawable(this, R.drawable.background_item_file_name));
        // Without a subject the name line is hidden; with one, its visibility is left as it was.
        if (this.subject == null) {
            ((TextView) findViewById(R.id.link_name_tv)).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.link_name_tv)).setText(this.subject);
        ((TextView) findViewById(R.id.link_address_tv)).setText(this.linkAddress);
        this.linkShown = true;
    }
}
