/*
 * Holds one same-author row, either filled from an API item or an empty skeleton placeholder.
 */
package app.readfinished

import app.bookdetail.ReadFinishedPresenter
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse.SameAuthorItems

data class ReadFinishedSameAuthorItemViewModel(
    var id: String,
    val name: String,
    var coverImageUrl: String? = null,
    val type: Int = ReadFinishedPresenter.RowType.SameAuthor.ordinal,
) {
    /**
     * A null itemId or title becomes an empty string, while imgUrl is passed through and may stay
     * null.
     */
    constructor(item: SameAuthorItems) : this(
        id = item.itemId ?: "",
        name = item.title ?: "",
        coverImageUrl = item.imgUrl,
    )

    /**
     * The skeleton sets coverImageUrl to an empty string rather than leaving the null default.
     */
    constructor() : this(
        "",
        "",
        "",
        ReadFinishedPresenter.RowType.Skeleton.ordinal)
}
