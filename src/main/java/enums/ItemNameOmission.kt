package enums

/**
 * How an item cell shortens a long item name: at most N lines, cut in the middle or at the end.
 */
enum class ItemNameOmission {
    MAX_ONE_OMISSION_MIDDLE,
    MAX_TWO_OMISSION_MIDDLE,
    MAX_TWO_OMISSION_END,
    MAX_THREE_OMISSION_END,
}
