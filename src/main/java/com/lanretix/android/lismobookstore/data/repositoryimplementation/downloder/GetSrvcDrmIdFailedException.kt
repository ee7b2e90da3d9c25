/*
 * Exception that optionally carries the current item id, the opened item id and the current item
 * entity; each defaults to null.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId

class GetSrvcDrmIdFailedException(
    val currentItemId : ItemId? = null,
    val openItemId : ItemId? = null,
    val currentItem: Entities.ItemEntity? = null
) : Exception()
