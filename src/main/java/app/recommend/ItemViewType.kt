package app.recommend

/**
 * おすすめカルーセルの1枠の表示種別。
 * LOADING は読み込み中の枠（点滅表示）、THUMBNAIL は表紙、ALL_READ は「すべて見る」枠。
 */
enum class ItemViewType {
    LOADING,
    THUMBNAIL,
    ALL_READ
}
