/*
 * Backs the settings screen by keeping a saved UI state, importing a user-picked document tree in
 * the background, and running a sync whose outcome is sent to observers as events. The security
 * flag is read once at construction. Folder import reports its progress only through the
 * isImporting flag in the state. Sync reports only through uiState: first LoadingState, then
 * IdleState followed by a success or error notification.
 */
package info.weldanix.notepad_alarmclock.settings

import android.content.ContentResolver
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import b.a.a.g0.SecurityManager
import b.a.a.h0.SettingsUiState
import b.a.a.i0.FolderImporter
import b.a.a.j0.SyncRepository
import b.a.a.l0.d.BaseViewModel
import b.a.a.l0.d.Event
import info.weldanix.notepad_alarmclock.App
import info.weldanix.notepad_alarmclock.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
    handle: SavedStateHandle,
    private val securityManager: SecurityManager
) : BaseViewModel<SettingsUiState>(handle, SettingsUiState()) {
    var syncInProgress = false

    sealed class UiState {
        data class MeasureImportDataFromFolderResult(
            val countOfFolder: Int = 0,
            val countOfFiles: Int = 0,
            val uri: Uri? = null
        ) : UiState()

        object IdleState : UiState()
        object EmptyState : UiState()
        object ReadyState : UiState()
        object CancelledState : UiState()
        object ResetState : UiState()
        object PausedState : UiState()
        object StoppedState : UiState()
        object LoadingState : UiState()

        data class Notification(
            val message: String
        ) : UiState()

        data class NotificationError(
            val message: String
        ) : UiState()
    }

    init {
        // This is read once when the model is created, so a later change in security needs a new
        // state copy.
        state.value = currentState.copy(isSecured = securityManager.isSecured())
    }

    /**
     * Each call to handleImportFromFolder replaces this reference without cancelling an earlier
     * job.
     */
    var importJob: Job? = null

    val uiState = MutableLiveData<Event<UiState>>()

    fun handleImportFromFolder(
        uri: Uri,
        contentResolver: ContentResolver,
    ) {
        state.value =
            currentState.copy(
                isImporting = true
            )
        importJob =
            launch(Dispatchers.IO) {
                // This may yield null for a non-tree Uri, and the result is passed to the importer
                // unchecked.
                val documentFile: DocumentFile? = DocumentFile.fromTreeUri(App.context, uri)
                FolderImporter.importFolder(
                    parentDocumentFile = documentFile,
                    parentId = 1,
                    contentResolver = contentResolver
                )

                // reset the importer's counters once the import is done
                FolderImporter.folderCount = 0
                FolderImporter.fileCount = 0
                // The write to state goes back to Main, matching the write made before launch.
                withContext(Dispatchers.Main) {
                    state.value =
                        currentState.copy(
                            isImporting = false
                        )
                }
            }
    }

    fun handleStartSynchronization() {
        // postValue queues the change, so this call is valid from any thread.
        uiState.postValue(Event(UiState.LoadingState))
        // GlobalScope ties the sync to no view model lifetime, so it keeps running after this
        // model is cleared.
        GlobalScope.launch {
            val result = SyncRepository.sync()
            withContext(Dispatchers.Main) {
                // Both values are set in sequence on Main, so observers get IdleState before the
                // notification in either branch.
                if (result) {
                    uiState.value = Event(UiState.IdleState)
                    uiState.value = Event(UiState.Notification(App.context.getString(R.string.sync_success)))
                } else {
                    uiState.value = Event(UiState.IdleState)
                    uiState.value = Event(UiState.NotificationError(App.context.getString(R.string.sync_failure)))
                }
            }
        }
    }
}
