package app.recommend

import app.constant.ServiceId

/** ユーザーの状態 */
data class UserStatus(
    val wishCount: Int? = null,
    val subscription: ServiceId? = null,
    val point: Int? = null
)
