package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import jb.v_2
import jb.z_2

/**
 * アイテム一覧の件数付与マッピングハンドラ。
 *
 * 取得アイテム一覧を、件数付きのペアへ変換する。
 */
object ItemListWithCountMapper : (List<ItemEntity>) -> z_2<out Pair<List<ItemEntity>, Int>> {

    /**
     * 取得アイテム一覧を、件数付きのペアへ変換する。
     *
     * @param items 取得したアイテム一覧。
     *
     * @return アイテム一覧と、その件数をペアにしたもの。
     */
    override fun invoke(items: List<ItemEntity>): z_2<out Pair<List<ItemEntity>, Int>> {
        // Three items give (items, 3); an empty list gives (empty list, 0), not an error.
        return v_2.o(items to items.size)
    }
}
