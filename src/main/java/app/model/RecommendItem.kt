/*
 * Immutable recommendation entry holding identifiers, a display name, optional author, category
 * and publication data, pricing, and access flags. The primary constructor needs every value and
 * takes thumbnailUrl already as a Url. The secondary constructor lets callers pass only the ids
 * and name, with the rest defaulting to null, zero or false, and turns a thumbnail string into a
 * Url.
 */
package app.model

import app.model2.Percent
import app.model2.Url
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

data class RecommendItem(
    val aId: AId,
    val collectionId: CollectionId,
    val name: String,
    val thumbnailUrl: Url?,
    val author: Author?,
    val categoryId: CategoryId?,
    val publishStartDate: String?,
    val isCompleted: Boolean?,
    val isMagazineUnlimited: Boolean?,
    val isPromotion: Boolean?,
    val price: Int,
    val discountedPrice: Int,
    val discount: Percent?,
    val ranking: Int?,
    val downloadable: Boolean,
    val readable: Boolean,
    val isPrivate: Boolean
) {
    /**
     * A null thumbnail string stays null, so Url.Builder runs only when text is given. With only
     * aId, collectionId and name supplied, price and discountedPrice are 0 and every Boolean flag
     * is false.
     */
    constructor(
        aId: AId,
        collectionId: CollectionId,
        name: String,
        thumbnailUrl: String? = null,
        author: Author? = null,
        categoryId: CategoryId? = null,
        publishStartDate: String? = null,
        isCompleted: Boolean? = null,
        isMagazineUnlimited: Boolean? = null,
        isPromotion: Boolean? = null,
        price: Int = 0,
        discountedPrice: Int = 0,
        discount: Percent? = null,
        ranking: Int? = null,
        downloadable: Boolean = false,
        readable: Boolean = false,
        isPrivate: Boolean = false
    ) : this(
        aId,
        collectionId,
        name,
        thumbnailUrl?.let { Url.Builder(it).build() },
        author,
        categoryId,
        publishStartDate,
        isCompleted,
        isMagazineUnlimited,
        isPromotion,
        price,
        discountedPrice,
        discount,
        ranking,
        downloadable,
        readable,
        isPrivate
    )
}
