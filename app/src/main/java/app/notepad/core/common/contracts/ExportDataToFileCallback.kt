package app.notepad.core.common.contracts

import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts

/** Asks for a new text document to export into; the input is the suggested file name. */
class ExportDataToFileCallback : ActivityResultContracts.CreateDocument() {
    override fun createIntent(context: Context, input: String) = super.createIntent(context, input).setType("text/plain")
}
