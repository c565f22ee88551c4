package app.notepad.core.ui.common

/** A one-off message from a view model to its screen. */
class Event<out T>(val content: T)
