/*
 * Fills in status entries that lack an item entity, using item and title entities taken from
 * fetched product info.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import app.model.BrowserStatus
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity

private class ProductEntityMapper(
        private val entries: List<Triple<BrowserStatus, ItemEntity?, TitleEntity?>>
    ) : (List<ProductItemInfo>) -> List<Triple<BrowserStatus, ItemEntity?, TitleEntity?>> {
        override fun invoke(
            productInfoList: List<ProductItemInfo>
        ): List<Triple<BrowserStatus, ItemEntity?, TitleEntity?>> {
            val itemEntities = productInfoList.map { it.getItemEntity() }
            val titleEntities = productInfoList.map { it.getTitleEntity() }

            // Only entries whose item is null are rebuilt. Entries that have an item pass through
            // unchanged, even when their title is null. For example, an entry with aid 7 and no
            // item gets the first product item with aid 7 and the first title with the same
            // collection id, or null where nothing matches.
            return entries.map { entry ->
                if (entry.second == null) {
                    Triple(
                        entry.first,
                        itemEntities.find { it?.aid == entry.first.aid },
                        titleEntities.find { it?.collectionId == entry.first.collectionId }
                    )
                } else {
                    entry
                }
            }
        }
    }
