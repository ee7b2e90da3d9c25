/*
 * Joins each browser status with its matching item and title entities from a fetched pair of title
 * and item lists.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import app.model.BrowserStatus
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity

private class TitleItemJoiner(
            private val statuses: List<BrowserStatus>
        ) : (Pair<List<TitleEntity>, List<ItemEntity>>) ->
        List<Triple<BrowserStatus, ItemEntity?, TitleEntity?>> {
            override fun invoke(
                result: Pair<List<TitleEntity>, List<ItemEntity>>
            ): List<Triple<BrowserStatus, ItemEntity?, TitleEntity?>> {
                // The output has one triple per status, in status order. The item is matched on
                // aid and the title on collectionId, taking the first match or null, so any later
                // duplicates are ignored.
                return statuses.map {
                    Triple(
                        it,
                        result.second.firstOrNull { item -> it.aid == item.aid },
                        result.first.firstOrNull { title -> it.collectionId == title.collectionId }
                    )
                }
            }
        }
