/*
 * Exception carrying a required item id and an optional id of the item being opened.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import com.lanretix.android.lismobookstore.domain.valueobject.ItemId

class NoItemException(val openItemId : ItemId?, val itemId: ItemId) : Exception()
