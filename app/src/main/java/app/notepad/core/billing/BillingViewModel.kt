package app.notepad.core.billing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.notepad.core.billing.service.BillingService
import info.weldanix.notepad_alarmclock.billing.BillingActivity
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings

/** The prices on offer (up to seven), the chosen one and the purchase of it. */
class BillingViewModel : ViewModel() {
    private val products = BillingService.products.take(7)
    private var selected = BillingActivity.DEFAULT_INDEX
    @JvmField val stateLiveData = MutableLiveData<BillingActivity.BillingState>(PricesState(products.map { it.price }, selected))
    /** true when a purchase was paid, false when not. */
    @JvmField val purchaseLiveData = MutableLiveData<Boolean>()

    fun select(index: Int) {
        selected = index
        stateLiveData.value = PricesState(products.map { it.price }, index)
    }

    fun buy() {
        val product = products[selected]
        val paid = BillingService.purchase(product.id)
        if (paid) AppSettings.put(AppSettings.PRO_PURCHASE, product.id)
        purchaseLiveData.value = paid
    }
}

class PricesState(val prices: List<String>, val selected: Int) : BillingActivity.BillingState()
