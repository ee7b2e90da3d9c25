/*
 * Declares the title detail screen's presenter: a mutable list of volume cells and a call that
 * refreshes the page from them.
 */
package com.lanretix.android.lismobookstore.scene.titledetail

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * 作品詳細画面（TitleDetailFragment）のPresenterの約束事
 */
interface TitleDetailContract {

    interface Presenter {
        /** 表示中の巻セル。アダプタはこの並びで行を描く */
        val itemCells: MutableList<ItemCellViewModel>

        /** 表示中のセルに合わせて一覧・空表示を切り替える */
        fun refreshPageState()
    }
}
