package app.constant

/**
 * How the viewer opens a book, sent to ReaderJSActivity under EXTRA_START_STATUS ("start_status")
 * as value.
 */
enum class StartStatus(val value: Int) {
    /** 前回の続きから開く */
    START_STATUS_NORMAL(0),

    /** 先頭ページから開く */
    START_STATUS_MOVE_FIRST_PAGE(1)
}
