/*
 * Wraps a fetched item list in an already-completed Single paired with its size, so it can be
 * returned from a flatMap-style step in a reactive chain.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * アイテム一覧の件数付与マッピングハンドラ。
 *
 * 取得アイテム一覧を、件数付きのペアへ変換する。
 */
object ItemListWithCountMapper : (List<ItemEntity>) -> SingleSource<out Pair<List<ItemEntity>, Int>> {

    /**
     * 取得アイテム一覧を、件数付きのペアへ変換する。
     *
     * @param items 取得したアイテム一覧。
     *
     * @return アイテム一覧と、その件数をペアにしたもの。
     */
    override fun invoke(items: List<ItemEntity>): SingleSource<out Pair<List<ItemEntity>, Int>> {
        // The count is taken here; an empty list gives (items, 0) and three items give (items, 3).
        return Single.just(items to items.size)
    }
}
