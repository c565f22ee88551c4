package app.notepad.core.note.audio

import android.content.Context
import android.media.MediaRecorder
import java.io.File
import java.util.UUID

/** Records the microphone into a new file under the app's files/audio. */
class AudioRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    val isRecording get() = recorder != null

    @Suppress("DEPRECATION")
    fun start() {
        val out = File(File(context.filesDir, "audio").apply { mkdirs() }, "${UUID.randomUUID()}.3gp")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(out.absolutePath)
            prepare()
            start()
        }
        file = out
    }

    /** Ends the recording; the recorded file, or null when none was started. */
    fun stop(): File? {
        recorder?.run {
            stop()
            release()
        }
        recorder = null
        return file
    }
}
