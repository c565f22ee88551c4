package app.notepad.core.voice.speech.callback

/** Receives the text recognised from speech. */
interface SpeechResultListener {
    fun appendSpeechResult(s: String)
}
