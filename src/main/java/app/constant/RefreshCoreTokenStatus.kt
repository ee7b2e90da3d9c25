package app.constant

/**
 * コアトークン再取得の状態
 *
 * Held by the application so that only one refresh of the core token runs at a time.
 */
enum class RefreshCoreTokenStatus {
    /** 再取得していない、または成功した */
    NONE,

    /** 再取得中: other callers wait for it */
    PROCESSING,

    /** 失敗した: the shelf screen is told, then the status returns to NONE */
    ERROR,

    /** 失敗したが、画面には知らせない */
    NOT_NOTIFY_ERROR;
}
