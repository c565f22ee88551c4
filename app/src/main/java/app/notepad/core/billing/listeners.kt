/*
 * Connects BillingActivity's views to BillingViewModel: a price cell's click selects the product
 * at that cell's index in priceCells, the buy button starts the purchase, and two observers redraw
 * the cells from PricesState and report the result.
 */
package app.notepad.core.billing

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.billing.BillingActivity

class MotivationClickListener(activity: BillingActivity) : View.OnClickListener {
    /**
     * Lifts the line limit so the whole text shows.
     */
    override fun onClick(v: View) {
        (v as TextView).maxLines = Int.MAX_VALUE
    }
}

class BackClickListener(private val activity: BillingActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.finish()
}

class BuyClickListener(private val activity: BillingActivity) : View.OnClickListener {
    override fun onClick(v: View) = (activity.viewModel.value as BillingViewModel).buy()
}

class PriceClickListener(private val activity: BillingActivity) : View.OnClickListener {
    override fun onClick(v: View) = (activity.viewModel.value as BillingViewModel).select(activity.priceCells.indexOf(v))
}

/** Fills the price cells (hiding the ones without a product) and marks the chosen one. */
class BillingStateObserver(private val activity: BillingActivity) : Observer<BillingActivity.BillingState> {
    override fun onChanged(state: BillingActivity.BillingState) {
        if (state !is PricesState) return
        // Cells past the number of prices are hidden and get null text from getOrNull; with three
        // prices, cells 0 to 2 show and the rest are gone.
        activity.priceCells.forEachIndexed { i, cell ->
            cell.visibility = if (i < state.prices.size) View.VISIBLE else View.GONE
            (cell.getChildAt(0) as TextView).text = state.prices.getOrNull(i)
            cell.isSelected = i == state.selected
        }
        activity.setPriceText(state.prices[state.selected])
    }
}

class PurchaseObserver(private val activity: BillingActivity) : Observer<Boolean> {
    override fun onChanged(paid: Boolean) {
        Toast.makeText(activity, if (paid) R.string.billing_paid else R.string.billing_not_paid, Toast.LENGTH_SHORT).show()
        // A failed purchase keeps the screen open for another try.
        if (paid) activity.finish()
    }
}
