package app.notepad.core.fastnote

import android.Manifest
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** The fast note's text, its save as a new note in the root folder, and the permissions it asks for. */
class FastNoteViewModel : ViewModel() {
    val text = MutableLiveData<String>()
    /** A pending permission request; the observer clears it, so a recreated screen does not ask again. */
    val permission = MutableLiveData<Array<String>?>()

    fun observeText(owner: LifecycleOwner, observer: Observer<String>) = text.observe(owner, observer)

    fun observePermission(owner: LifecycleOwner, observer: Observer<Array<String>?>) = permission.observe(owner, observer)

    fun requestSpeech() = permission.setValue(arrayOf(Manifest.permission.RECORD_AUDIO))

    fun save() = text.value.orEmpty().let { AlarmRepository.saveFile(File(content = it, simpleContent = it)) }
}
