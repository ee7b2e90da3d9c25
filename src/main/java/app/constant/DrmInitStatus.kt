package app.constant

/**
 * DRM ライブラリの初期化状態
 */
enum class DrmInitStatus {
    /** 未初期化 */
    NONE,

    /** 初期化中 */
    PROCESSING,

    /** 初期化成功 */
    SUCCESS,

    /** 初期化失敗 */
    ERROR
}
