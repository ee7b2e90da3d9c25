/*
 * Holds one row of the read-finished list: either a recommended book built from a RecommendItem,
 * or an empty skeleton placeholder. The type ordinal tells the two apart. The var fields (wishlist
 * flag, button type, download status and progress) can be changed in place after construction.
 */
package app.readfinished

import app.bookdetail.ReadFinishedPresenter
import app.usecase.DownloadItemStatus
import categoryitem.ButtonType
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model.RecommendItem

/**
 * type stores an ordinal of ReadFinishedPresenter.RowType, so reordering that enum changes which
 * view type a row reports.
 */
data class ReadFinishedItemViewModel(
    var id: AId,
    val collectionId: CollectionId,
    val name: String,
    val price: Int,
    val discountedPrice: Int,
    var coverImageUrl: String? = null,
    var hasWishlist: Boolean = false,
    var buttonType: ButtonType = ButtonType.Heart,
    var downloadItemStatus: DownloadItemStatus = DownloadItemStatus.NONE,
    var downloadProgressRate: Int = 0,
    val type: Int = ReadFinishedPresenter.RowType.Recommend.ordinal,
) {
    /**
     * Builds a Recommend row, and coverImageUrl is null when the item has no thumbnail. The
     * wishlist, button, download and type fields keep their defaults: false, Heart, NONE, 0 and
     * Recommend.
     */
    constructor(recommendItem: RecommendItem) : this(
        id = recommendItem.aId,
        collectionId = recommendItem.collectionId,
        name = recommendItem.name,
        price = recommendItem.price,
        discountedPrice = recommendItem.discountedPrice,
        coverImageUrl = recommendItem.thumbnailUrl?.url,
    )

    /**
     * Builds a Skeleton row with empty ids and name and zero prices, used as a placeholder.
     */
    constructor() : this(
        id = AId(""),
        collectionId = CollectionId(""),
        name = "",
        price = 0,
        discountedPrice = 0,
        type = ReadFinishedPresenter.RowType.Skeleton.ordinal,
    )
}
