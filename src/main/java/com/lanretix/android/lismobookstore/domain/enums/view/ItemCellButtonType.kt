/*
 * Models the button shown in an item cell as a closed set of six subclasses, each marked
 * @JsonClass so that Moshi uses a dedicated adapter per subclass; Heart, ExpiredHeart and Download
 * hold mutable fields.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import app.model.DownloadItem
import com.squareup.moshi.JsonClass

sealed class ItemCellButtonType {
    @JsonClass(generateAdapter = true)
    data class Heart(var isWish: Boolean): ItemCellButtonType()
    @JsonClass(generateAdapter = true)
    data class ExpiredHeart(var isWish: Boolean): ItemCellButtonType()
    @JsonClass(generateAdapter = true)
    data class Read(val value: Any? = null): ItemCellButtonType()
    @JsonClass(generateAdapter = true)
    data class ReadExternal(val value: Any? = null): ItemCellButtonType()
    @JsonClass(generateAdapter = true)
    data class Download(var value: DownloadItem.DownloadState, var progressRate: Int = 0): ItemCellButtonType()
    @JsonClass(generateAdapter = true)
    data class Empty(val value: Any? = null): ItemCellButtonType()
}
