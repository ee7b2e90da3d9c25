package app.model

import android.content.Context
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.entity.Category
import java.io.Serializable
import java.text.NumberFormat

/**
 * ストア検索の絞り込み条件
 *
 * What narrows a store search besides its word: the price range, the categories, how unlimited
 * (読み放題) books are matched, the extra flags and the adult filter. A null field is not set.
 *
 * @property adultFilter セーフサーチ（null は端末の設定に従う）
 * @property criteriaType 価格帯
 * @property categories カテゴリ
 * @property keywordMatch 読み放題の扱い
 * @property flags その他の条件
 */
data class SearchConditions(
    val adultFilter: AdultFilter? = null,
    val criteriaType: CriteriaType? = null,
    val categories: List<Category>? = null,
    val keywordMatch: KeywordMatch = KeywordMatch.UNSPECIFIED,
    val flags: Set<ConditionFlag>? = null
) : Serializable {

    /**
     * 価格帯. The instances travel as Serializable extras between the filter screens.
     */
    sealed class CriteriaType : Serializable {

        /**
         * Text that tells two price ranges apart: equal values mean the same range.
         */
        abstract val value: String

        abstract fun getLabel(context: Context): String

        /** 未指定 */
        object FilterOptionNone : CriteriaType() {
            override val value: String get() = ""

            override fun getLabel(context: Context): String =
                context.getString(R.string.search_result_filter_price_range_not_specified)

            private fun readResolve(): Any = FilterOptionNone
        }

        /** 無料 */
        object FreePriceRange : CriteriaType() {
            override val value: String get() = "free"

            override fun getLabel(context: Context): String =
                context.getString(R.string.search_result_filter_price_range_free)

            private fun readResolve(): Any = FreePriceRange
        }

        /**
         * 価格の範囲（円、両端を含む）. A null bound leaves that side open; at least one bound is
         * given, neither is negative and min is not above max, or IllegalArgumentException is
         * thrown.
         */
        data class BoundedPriceRange(val min: Int?, val max: Int?) : CriteriaType() {
            init {
                require(min != null || max != null) { "min and max are both null" }
                require((min ?: 0) >= 0 && (max ?: 0) >= 0) { "negative price: min=$min, max=$max" }
                require(min == null || max == null || min <= max) { "min is above max: min=$min, max=$max" }
            }

            override val value: String get() = "${min ?: ""}-${max ?: ""}"

            override fun getLabel(context: Context): String {
                val format = NumberFormat.getIntegerInstance()
                return when {
                    min != null && max != null -> context.getString(
                        R.string.search_result_filter_price_range_from_to, format.format(min), format.format(max)
                    )
                    min != null -> context.getString(R.string.search_result_filter_price_from_range, format.format(min))
                    else -> context.getString(R.string.search_result_filter_price_to_range, format.format(max))
                }
            }
        }
    }

    /**
     * 読み放題の扱い. Screens pass it as its ordinal, so the order must stay.
     */
    enum class KeywordMatch {
        /** 指定なし */
        UNSPECIFIED,

        /** 読み放題を含む */
        CONTAINS,

        /** 読み放題のみ */
        UNLIMITED_ONLY;

        /**
         * @param isFilterLabel true for the label line of a search, where UNSPECIFIED shows
         * nothing (an empty text)
         */
        fun getLabel(context: Context, isFilterLabel: Boolean): String = when (this) {
            UNSPECIFIED -> if (isFilterLabel) "" else context.getString(R.string.search_filter_unlimited_unspecified)
            CONTAINS -> context.getString(R.string.search_filter_unlimited_contains)
            UNLIMITED_ONLY -> context.getString(R.string.search_filter_unlimited_only)
        }
    }

    /**
     * その他の条件. Screens pass them as ordinals, so the order must stay.
     */
    enum class ConditionFlag {
        /** 完結 */
        COMPLETED,

        /** 試し読みあり */
        SAMPLE,

        /** 新着 */
        NEWLY_ARRIVED,

        /** セール中 */
        ON_SALE;

        fun getLabel(context: Context): String = when (this) {
            COMPLETED -> context.getString(R.string.search_result_filter_additional_content_complete)
            SAMPLE -> context.getString(R.string.search_result_filter_additional_content_sample)
            NEWLY_ARRIVED -> context.getString(R.string.search_result_filter_additional_content_new)
            ON_SALE -> context.getString(R.string.search_result_filter_additional_content_sale)
        }
    }

    /**
     * セーフサーチ
     */
    enum class AdultFilter {
        UNSPECIFIED,
        ON,
        OFF
    }
}
