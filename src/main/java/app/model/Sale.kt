/*
 * Describes one sale entry: its content and collection position, an optional image, prices with a
 * discount rate, start and end dates as strings, and an Int flag for new.
 */
package app.model

import app.model2.Url
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

data class Sale constructor(
    val saleId: SaleId,
    val aid: AId,
    val collectionId: CollectionId,
    val collectionIndex: Int,
    val contentsName:String,
    val imageUrl: Url?,
    val price: Int,
    val discountedPrice: Int,
    val discountRate: Int,
    val startDate:String,
    val endDate:String,
    val isNew: Int
) {
    /**
     * A null value means the sale has no id.
     */
    data class SaleId constructor(val value: Int?)
}
