package app.viewmodel

/**
 * タイトル一覧の表示形式: 1 row per title (List) or a grid of covers (Tile). The list switches
 * to the next constant, wrapping around, so the order is the switching order.
 */
enum class DisplayFormat {
    List,
    Tile,
}
