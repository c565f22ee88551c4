// Stand-in for the Play billing service, which is not on these machines: it lists the products with
// prices and answers every purchase as not paid. Only a test's own markPaid call makes one paid.
package app.notepad.core.billing.service

object BillingService {
    class Product(val id: String, val price: String)

    val products = listOf(Product("pro_1", "0.99 $"), Product("pro_2", "1.99 $"), Product("pro_3", "2.99 $"),
        Product("pro_4", "4.99 $"), Product("pro_5", "9.99 $"))

    private val paid = mutableSetOf<String>()

    /** True when the purchase of [productId] is paid. */
    fun purchase(productId: String) = productId in paid

    fun markPaid(productId: String) {
        paid += productId
    }
}
