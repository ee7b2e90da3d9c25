/*
 * Carries a download outcome: nullable IDs for the item to open and the current item, the current
 * item entity, and whether another download follows.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId

data class DownloadResult(
    val openItemId: ItemId?,
    val currentItemId: ItemId?,
    val currentItem: Entities.ItemEntity,
    val existNextDownloadItem: Boolean
)
