/*
 * Signals a failed download, carrying the failed item and its ID, the retry, user-abort and
 * next-item flags, and an optional item ID to force-open.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId

class DownloadFailedException(
    val userAbort: Boolean = false,
    val forceOpenItemId: ItemId?,
    val existNextDownloadItem: Boolean,
    val currentItemId: ItemId,
    val currentItem: Entities.ItemEntity,
    val needRetry: Boolean
) : Throwable()
