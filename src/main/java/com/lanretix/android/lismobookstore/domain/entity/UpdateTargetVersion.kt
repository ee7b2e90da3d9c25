/*
 * Holds the minimum OS version, the latest app version and a message to show, all nullable and
 * read from JSON.
 */
package com.lanretix.android.lismobookstore.domain.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateTargetVersion(
    /**
     * 最小限OS Version
     */
    val osVersion: String?,
    /**
     * 最新アプリ Version
     */
    val appVersion: String?,
    /**
     * 表示メッセージ
     */
    val message: String?
) {
    companion object
}
