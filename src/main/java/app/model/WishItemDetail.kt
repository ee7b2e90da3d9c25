/*
 * Immutable record of an item's catalogue, author, image and price details, keyed by AId with its
 * collection and category ids. The price, discounted price, image and stop dates may be null.
 */
package app.model

import app.model2.Url
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

data class WishItemDetail (
    val aid: AId,
    val collectionId: CollectionId,
    val categoryId: CategoryId,
    val categoryName: String,
    val contentsName: String,
    val authorsName: String,
    val imageUrl: Url?,
    val isAdult: Boolean,
    val price: Int?,
    val discountedPrince: Int?,
    val discountRate: Int,
    val isAvailable: Int,
    val isUnlimited: Int,
    val startDate: String,
    val endDate: String,
    val stopStartDate: String?,
    val stopEndDate: String?
) {
    /**
     * Lists every property in declaration order; a property added to the constructor must also be
     * added here, or it is left out of the string.
     */
    override fun toString(): String {
        return "WishItemDetail(aid=$aid, collectionId=$collectionId, categoryId=$categoryId, categoryName=$categoryName, " +
                "contentsName=$contentsName, authorsName=$authorsName, imageUrl=$imageUrl, isAdult=$isAdult, " +
                "price=$price, discountedPrince=$discountedPrince, discountRate=$discountRate, isAvailable=$isAvailable, " +
                "isUnlimited=$isUnlimited, startDate=$startDate, endDate=$endDate, " +
                "stopStartDate=$stopStartDate, stopEndDate=$stopEndDate)"
    }
}
