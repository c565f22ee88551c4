package app.notepad.core.viewmodel.list

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import app.notepad.core.list.ListViewModel

/** Makes the list screen's view model for [listId] (-1 for a new list). */
class ListViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?, private val listId: Long, callerCode: Int) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = ListViewModel(listId) as T
}

/** A message the list screen shows as a snackbar: information, or an error with an optional action. */
sealed class UiNotice(val message: CharSequence) {
    class Info(message: CharSequence) : UiNotice(message)

    class Error(message: CharSequence, val actionLabel: CharSequence?, val action: (() -> Unit)?) : UiNotice(message)
}
