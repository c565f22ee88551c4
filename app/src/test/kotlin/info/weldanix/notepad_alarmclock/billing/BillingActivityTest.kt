/*
 * Drives BillingActivity under Robolectric. The first five price cells must show the products'
 * prices in order, the rest stay hidden and the first is selected at start. Tapping a cell moves
 * the selection; the buy button stores the chosen product only once BillingService marks it paid,
 * then finishes the screen. The back button also finishes it.
 */
package info.weldanix.notepad_alarmclock.billing

import android.view.View
import android.widget.TextView
import app.notepad.core.billing.service.BillingService
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingActivityTest {

    @Test
    fun showsPricesAndBuysTheChosenOne() {
        val activity = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        val cells = activity.priceCells
        assertEquals(BillingService.products.map { it.price }, cells.take(5).map { (it.getChildAt(0) as TextView).text.toString() })
        assertEquals(listOf(View.GONE, View.GONE), cells.drop(5).map { it.visibility })
        assertTrue(cells[0].isSelected)

        cells[2].performClick()
        // Selection is exclusive: tapping the third cell clears the first.
        assertEquals(listOf(false, false, true), cells.take(3).map { it.isSelected })
        val title = activity.findViewById<TextView>(R.id.motivation_title)
        title.performClick()
        // Tapping the motivation title lifts its line limit entirely.
        assertEquals(Int.MAX_VALUE, title.maxLines)

        val buy = activity.findViewById<View>(R.id.buy_btn)
        // Before payment the purchase stays unrecorded and the screen stays open; after markPaid
        // for the third product the same click records that id and finishes.
        buy.performClick()
        assertNull(AppSettings.proPurchase())
        assertFalse(activity.isFinishing)
        BillingService.markPaid(BillingService.products[2].id)
        buy.performClick()
        assertEquals(BillingService.products[2].id, AppSettings.proPurchase())
        assertTrue(activity.isFinishing)

        // A fresh activity is used for back, since the first one is already finishing.
        val other = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        other.findViewById<View>(R.id.back_cv).performClick()
        assertTrue(other.isFinishing)
    }
}
