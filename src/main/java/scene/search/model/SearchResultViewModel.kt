package scene.search.model

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel

/**
 * 検索結果の1タブ分の表示内容。
 *
 * @property order 並び順
 */
class SearchResultViewModel(var order: SearchDisplayOrder) {
    /** 表示中のセル（読み込み中のセルを含む） */
    var items: ArrayList<TitleCellViewModel> = ArrayList()

    /** 検索結果の総件数 */
    var totalHits: Int = 0

    /** 説明行。出さないときは null */
    var description: DescriptionViewModel? = null

    /** 絞り込み行。出さないときは null */
    var filter: FilterViewModel? = null
}
