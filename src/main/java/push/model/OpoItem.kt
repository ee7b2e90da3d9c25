/*
 * Gson-mapped push message whose JSON keys match the property names. Constructor defaults give 0
 * for id, type and the three times, false for isAlreadyRead and null for the strings.
 */
package push.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and hashCode cover all twelve properties, so two items with id 5 that
 * differ only in isAlreadyRead are unequal.
 */
data class OpoItem(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("url") val url: String? = null,
        @SerializedName("messageId") val messageId: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("content") val content: String? = null,
        @SerializedName("type") val type: Int? = 0,
        @SerializedName("receivedTime") val receivedTime: Long? = 0L,
        @SerializedName("isAlreadyRead") val isAlreadyRead: Boolean? = false,
        @SerializedName("startTime") val startTime: Long? = 0L,
        @SerializedName("endTime") val endTime: Long? = 0L,
        @SerializedName("pushKind") val pushKind: String? = null,
        @SerializedName("opoId") val opoId: String? = null
)
