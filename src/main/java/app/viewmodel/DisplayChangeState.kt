package app.viewmodel

/**
 * The look of the filter icon: Normal, or Changed while a filter other than the shelf's own is
 * applied.
 */
enum class DisplayChangeState {
    Normal,
    Changed,
}
