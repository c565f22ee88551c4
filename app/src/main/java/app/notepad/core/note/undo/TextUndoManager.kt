package app.notepad.core.note.undo

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Told whether there is a change left to undo. */
interface UndoListener {
    fun onUndoStateChanged(canUndo: Boolean)
}

/** Keeps the texts an EditText had before each change and restores them, newest first. */
class TextUndoManager(private val editText: EditText, private val listener: UndoListener) : TextWatcher {
    private val history = ArrayDeque<String>()
    private var restoring = false

    init {
        editText.addTextChangedListener(this)
    }

    val canUndo get() = history.isNotEmpty()

    fun undo() {
        val text = history.removeLastOrNull() ?: return
        restoring = true
        editText.setText(text)
        editText.setSelection(text.length)
        restoring = false
        listener.onUndoStateChanged(canUndo)
    }

    /** Forgets the history (after the note's text was loaded). */
    fun clear() {
        history.clear()
        listener.onUndoStateChanged(false)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (restoring) return
        history.addLast(s.toString())
        if (history.size > MAX_STEPS) history.removeFirst()
        listener.onUndoStateChanged(true)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {}

    private companion object {
        const val MAX_STEPS = 100
    }
}
