/*
 * Gson-mapped push payload with mutable, nullable fields. Equality and hashing are written by hand
 * over all fourteen fields, and toString gives a readable dump. Because the fields are vars,
 * changing one after storing the item in a hash-based set or map changes its hash code.
 */
package push.model

import com.google.gson.annotations.SerializedName

class ReproItem {

        /**
         * Every field starts as null, so keys absent from the JSON stay null.
         */
        @SerializedName("id") var id: Int? = null
        @SerializedName("delivered_priority") var deliveredPriority: String? = null
        @SerializedName("sent_time") var sentTime: Long? = null
        @SerializedName("rpr_picture") var rprPicture: String? = null
        @SerializedName("ttl") var ttl: Int? = null
        @SerializedName("original_priority") var originalPriority: String? = null
        @SerializedName("rpr_title") var rprTitle: String? = null
        /**
         * The JSON key from is stored under the name sender.
         */
        @SerializedName("from") var sender: String? = null
        @SerializedName("repro") var repro: String? = null
        @SerializedName("message_id") var messageId: String? = null
        @SerializedName("rpr_body") var rprBody: String? = null
        @SerializedName("rpr_url") var rprUrl: String? = null
        /**
         * These two keys use camelCase, unlike the snake_case keys above.
         */
        @SerializedName("receivedTime") var receivedTime: Long? = null
        @SerializedName("isAlreadyRead") var isAlreadyRead: Boolean? = null

        /**
         * Compares all fourteen fields with ==, so two nulls count as equal and a null never
         * equals a set value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The class is final, so this check accepts only ReproItem instances.
            if (other !is ReproItem) return false

            if (id != other.id) return false
            if (deliveredPriority != other.deliveredPriority) return false
            if (sentTime != other.sentTime) return false
            if (rprPicture != other.rprPicture) return false
            if (ttl != other.ttl) return false
            if (originalPriority != other.originalPriority) return false
            if (rprTitle != other.rprTitle) return false
            if (sender != other.sender) return false
            if (repro != other.repro) return false
            if (messageId != other.messageId) return false
            if (rprBody != other.rprBody) return false
            if (rprUrl != other.rprUrl) return false
            if (receivedTime != other.receivedTime) return false
            if (isAlreadyRead != other.isAlreadyRead) return false

            return true
        }

        /**
         * Folds the same fields, in the same order as equals, with multiplier 31, counting a null
         * as 0. Equal items therefore hash alike, and an item with every field null hashes to 0.
         * Int overflow wraps silently.
         */
        override fun hashCode(): Int {
            var result = id?.hashCode() ?: 0
            result = 31 * result + (deliveredPriority?.hashCode() ?: 0)
            result = 31 * result + (sentTime?.hashCode() ?: 0)
            result = 31 * result + (rprPicture?.hashCode() ?: 0)
            result = 31 * result + (ttl?.hashCode() ?: 0)
            result = 31 * result + (originalPriority?.hashCode() ?: 0)
            result = 31 * result + (rprTitle?.hashCode() ?: 0)
            result = 31 * result + (sender?.hashCode() ?: 0)
            result = 31 * result + (repro?.hashCode() ?: 0)
            result = 31 * result + (messageId?.hashCode() ?: 0)
            result = 31 * result + (rprBody?.hashCode() ?: 0)
            result = 31 * result + (rprUrl?.hashCode() ?: 0)
            result = 31 * result + (receivedTime?.hashCode() ?: 0)
            result = 31 * result + (isAlreadyRead?.hashCode() ?: 0)
            return result
        }

        /**
         * Several labels carry a google_ prefix that matches neither the JSON keys nor the
         * property names, so logged output cannot be pasted back as JSON.
         */
        override fun toString(): String {
            return "ReproItem(id=$id, google_delivered_priority=$deliveredPriority," +
                    " google_sent_time=$sentTime, rpr_picture=$rprPicture," +
                    " google_ttl=$ttl, google_original_priority=$originalPriority," +
                    " rpr_title=$rprTitle, from=$sender, repro=$repro," +
                    " google_message_id=$messageId, rpr_body=$rprBody," +
                    " rpr_url=$rprUrl, receivedTime=$receivedTime," +
                    " isAlreadyRead=$isAlreadyRead)"
        }
}
