/*
 * Wires the fast note screen to its view model. Typing copies the text into the view model, and
 * the buttons save or close. The microphone button sets the view model's permission value, and its
 * observer launches the request. Once all permissions are granted, PermissionResultCallback runs
 * one speech recognition and hands the first result to the activity.
 */
package app.notepad.core.fastnote

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.note_fast.FastNoteActivity

class FastNoteTextWatcher(private val activity: FastNoteActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Runs after each edit, so the view model keeps the editor's current text for save and for the
     * text observer.
     */
    override fun afterTextChanged(s: Editable?) = activity.viewModel.text.setValue(s.toString())
}

class FastNoteSaveClickListener(private val activity: FastNoteActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // If nothing was typed, the text is null and the note is saved with empty content.
        activity.viewModel.save()
        activity.finish()
    }
}

class FastNoteCancelClickListener(private val activity: FastNoteActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.finish()
}

class FastNoteSpeechClickListener(private val activity: FastNoteActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.viewModel.requestSpeech()
}

/** Puts the view model's text back in the editor (after the screen is recreated). */
class FastNoteTextObserver(private val activity: FastNoteActivity) : Observer<String> {
    override fun onChanged(value: String) {
        val editor = activity.findViewById<AppCompatEditText>(R.id.editor)
        // Skipping equal text keeps setText from firing the text watcher, which would set the same
        // value again and move the cursor to the start.
        if (editor.text.toString() != value) editor.setText(value)
    }
}

class FastNotePermissionObserver(private val activity: FastNoteActivity) : Observer<Array<String>?> {
    override fun onChanged(value: Array<String>?) {
        if (value == null) return
        // Setting null here reaches this observer again and stops at the null check, so each
        // requestSpeech call launches one request.
        activity.viewModel.permission.value = null
        activity.permissionLauncher.launch(value)
    }
}

/** Once the permissions are granted, listens to speech and appends the recognised text to the note. */
class PermissionResultCallback(private val activity: FastNoteActivity) : ActivityResultCallback<Map<String, @JvmSuppressWildcards Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        // Any denied permission stops here; an empty result map passes, because all is true when
        // there are no values.
        if (!result.values.all { it }) return
        SpeechRecognizer.createSpeechRecognizer(activity).apply {
            setRecognitionListener(object : RecognitionListener {
                override fun onResults(results: Bundle?) {
                    results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let(activity::appendSpeechResult)
                    // The recognizer is destroyed after its one result or error, so each granted
                    // request listens once.
                    destroy()
                }
                override fun onError(error: Int) = destroy()
                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partialResults: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
            })
            startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH))
        }
    }
}
