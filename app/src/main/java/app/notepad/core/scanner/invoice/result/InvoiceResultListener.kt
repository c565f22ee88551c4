package app.notepad.core.scanner.invoice.result

/** A screen that takes a recognised text (an invoice's lines) as an action result. */
interface InvoiceResultListener {
    fun onActionResult(result: String)
}
