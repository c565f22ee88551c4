package app.notepad.core.base.viewmodel

/** A message for the screen's snackbar; an error may carry an action (label and handler). */
sealed class Notify(val message: CharSequence) {
    class TextMessage(message: CharSequence) : Notify(message)
    class ErrorMessage(message: CharSequence, val label: CharSequence? = null, val handler: (() -> Unit)? = null) : Notify(message)
}
