package app.model2

import java.io.Serializable

/**
 * その他フィルタ
 *
 * The filter types a shelf or title list is narrowed by. An empty list filters nothing.
 */
data class AdditionalFilter(val filters: List<AdditionalFilterType>) : Serializable {

    fun contains(type: AdditionalFilterType): Boolean = filters.contains(type)

    /** The same test as contains. */
    fun hasFilter(type: AdditionalFilterType): Boolean = contains(type)

    /**
     * value is the type's bit in the extra filter setting (bits 1, 2 and 4, as FilterSetting reads it).
     */
    enum class AdditionalFilterType(val value: Int) {
        /** 期限切れを除く */
        WITHOUT_EXPIRED(1),

        /** 読み放題 */
        UNLIMITED(2),

        /** 完結 */
        COMPLETED(4);

        companion object {
            /**
             * Returns null for a value that is not one of the types above.
             */
            fun fromValue(value: Int?): AdditionalFilterType? = values().find { it.value == value }
        }
    }
}
