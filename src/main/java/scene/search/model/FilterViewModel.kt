package scene.search.model

import java.io.Serializable

/**
 * 検索結果リストの先頭に出す絞り込み行。
 */
data class FilterViewModel(val type: SearchResultItemType = SearchResultItemType.FILTER) : Serializable
