package app.constant

/**
 * 会員ステータス
 *
 * The repositories pass it to the item and title queries as the :memberStatus parameter, 0, 1
 * and 2 in the order below.
 */
enum class MemberStatus {
    /** 読み放題に未加入 */
    MEMBER_STATUS_NONE_SUBSCRIPTION,

    /** 読み放題会員 */
    MEMBER_STATUS_SUBSCRIPTION,

    /** 雑誌読み放題会員 */
    MEMBER_STATUS_MAGAZINE
}
