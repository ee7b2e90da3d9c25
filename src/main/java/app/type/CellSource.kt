package app.type

/**
 * 商品セルを表示する画面。セルの表示内容（ボタンやラベル）の出し分けに使う。
 * The screen an item cell is shown on; ItemCellViewHolder reads it to pick what a cell shows.
 */
enum class CellSource {
    TITLE_DETAIL,
    INFO_SALE,
    INFO_NEAR_PLAY_END,
    TIMELINE,
    READ_FINISHED,
    NEXT_VOLUME_FOLLOW,
    NEXT_VOLUME_FOR_YOU,
    RECOMMEND_FOR_YOU,
    RECOMMEND_SALE,
    RECOMMEND_FREE,
    RECOMMEND_RANKING,
    RECOMMEND_FREE_RANKING,
    RECOMMEND_UNLIMITED,
    WISH_LIST
}
