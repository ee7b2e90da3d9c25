package scene.search.model

import java.io.Serializable

/**
 * 検索結果リストの説明行（結果なし・通信なし）。
 */
data class DescriptionViewModel(val type: SearchResultItemType) : Serializable
