package app.type

/**
 * セルの並べ方。LIST は一行ずつ、TILE は列数分を横に並べる。
 */
enum class CellListType {
    LIST,
    TILE
}
