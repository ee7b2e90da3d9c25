package app.constant

/**
 * Settings of the rating popup.
 */
enum class RatingPopupSettings(val value: Int) {
    /** 評価ポップアップの判定に使う閲覧履歴の期間（日） */
    RATING_POPUP_READ_PERIOD(30)
}
