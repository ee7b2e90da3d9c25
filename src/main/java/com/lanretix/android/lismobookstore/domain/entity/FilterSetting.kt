/*
 * Holds the filter choices for a shelf: keywords, categories, reading states, a download filter
 * and extra flags. It rebuilds them from the integer codes carried by API parameters and by shelf
 * rows. The helpers for reading states and extra flags read an integer as three bit flags, and the
 * download code is mapped through Shelf.DownloadFilter.fromValue. filterCount and isFiltering
 * summarise a setting, and isDifferentFrom compares two settings. equals and hashCode are written
 * by hand so that the Array field is compared by content.
 */
package com.lanretix.android.lismobookstore.domain.entity

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import app.model2.AdditionalFilter
import app.constant.ReadingStatus
import java.io.Serializable

data class FilterSetting(
    val shelfKeywordFilters: List<Shelf.ShelfKeyword> = emptyList(), // キーワード
    val shelfCategoryFilters: List<Category> = emptyList(), // カテゴリ
    val readingStatusFilter: Array<ReadingStatus> = emptyArray(), // 既読状態フィルタ
    val downloadStatusFilter: Shelf.DownloadFilter = Shelf.DownloadFilter.NONE, // 端末保存済みフィルタ
    val additionalFilter: AdditionalFilter = AdditionalFilter(emptyList()) // その他フィルタ
) : Serializable {

    /**
     * A null reading_status or extra becomes 0, meaning no flags. A null download_status also
     * becomes 0 and still goes through parseDownloadStatus, which throws if fromValue has no entry
     * for that code.
     */
    constructor(
        appConditions: ApiServiceEntity.ShelfListParameter.AppConditions,
        categoryList: List<Category>
    ) :
        this(
            parseKeywords(appConditions.keywordList),
            categoryList,
            parseReadingStatuses(appConditions.reading_status ?: 0),
            parseDownloadStatus(appConditions.download_status ?: 0),
            parseAdditionalFilter(appConditions.extra ?: 0)
        )

    /**
     * Computed once, at construction. Each keyword, category and reading state counts one. A
     * download filter other than NONE counts one, and each of the three extra types present counts
     * one. Example: two keywords plus READ plus COMPLETED gives 4.
     */
    val filterCount: Int =
        shelfKeywordFilters.size +
                shelfCategoryFilters.size +
                readingStatusFilter.size +
                (if (downloadStatusFilter != Shelf.DownloadFilter.NONE) 1 else 0) +
                (if (additionalFilter.hasFilter(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)) 1 else 0) +
                (if (additionalFilter.hasFilter(AdditionalFilter.AdditionalFilterType.UNLIMITED)) 1 else 0) +
                (if (additionalFilter.hasFilter(AdditionalFilter.AdditionalFilterType.COMPLETED)) 1 else 0)

    fun isFiltering(): Boolean {
        return shelfKeywordFilters.isNotEmpty() ||
                shelfCategoryFilters.isNotEmpty() ||
                readingStatusFilter.isNotEmpty() ||
                downloadStatusFilter != Shelf.DownloadFilter.NONE ||
                additionalFilter.filters.isNotEmpty()
    }

    /**
     * When the other setting is null, the result is true only if this setting filters anything, so
     * an empty setting counts as the same as no setting.
     */
    fun isDifferentFrom(another: FilterSetting?): Boolean {
        return another?.let {
            shelfKeywordFilters != another.shelfKeywordFilters ||
                    shelfCategoryFilters != another.shelfCategoryFilters ||
                    !readingStatusFilter.contentEquals(another.readingStatusFilter) ||
                    downloadStatusFilter != another.downloadStatusFilter ||
                    additionalFilter != another.additionalFilter
        } ?: isFiltering()
    }

    companion object {
        /**
         * Builds the filter of an auto shelf from the values its row keeps: the read type, download
         * status and extra bits in the same layouts as the AppConditions constructor reads.
         */
        fun fromShelfFilter(
            keywordList: List<String>,
            categoryList: List<Category>,
            readType: Int,
            downloadStatus: Int,
            extra: Int
        ): FilterSetting = FilterSetting(
            parseKeywords(keywordList),
            categoryList,
            parseReadingStatuses(readType),
            Shelf.DownloadFilter.fromValue(downloadStatus) ?: Shelf.DownloadFilter.NONE,
            parseAdditionalFilter(extra)
        )

        /**
         * その他フィルタを取得
         *
         * @param additional その他フィルタ設定値（ビットごとのフラグ）
         * @return AdditionalFilter
         */
        private fun parseAdditionalFilter(additional: Int): AdditionalFilter {
            // Bit 0 is WITHOUT_EXPIRED, bit 1 is UNLIMITED and bit 2 is COMPLETED. padStart
            // guarantees at least three digits, so indices 0 to 2 exist, and for inputs 0 to 7
            // index 2 holds the lowest bit. Example: 5 is "101", which gives WITHOUT_EXPIRED and
            // COMPLETED.
            val binaryString = additional.toString(2).padStart(3, '0')

            val filterList = mutableListOf<AdditionalFilter.AdditionalFilterType>()

            if (binaryString[2] == '1') {
                filterList.add(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)
            }

            if (binaryString[1] == '1') {
                filterList.add(AdditionalFilter.AdditionalFilterType.UNLIMITED)
            }

            if (binaryString[0] == '1') {
                filterList.add(AdditionalFilter.AdditionalFilterType.COMPLETED)
            }

            return AdditionalFilter(filterList)
        }

        /**
         * 端末保存済みフィルタの取得
         *
         * @param downloadStatus 端末保存可否状態値
         * @return DownloadFilter
         */
        private fun parseDownloadStatus(downloadStatus: Int): Shelf.DownloadFilter {
            // Unlike fromShelfFilter, which falls back to NONE, !! throws NullPointerException
            // when fromValue finds no DownloadFilter for the code.
            return Shelf.DownloadFilter.fromValue(downloadStatus)!!
        }

        /**
         * キーワード事の変換
         *
         * @param keywordList キーワード
         * @return List<Shelf.ShelfKeyword>
         */
        private fun parseKeywords(keywordList: List<String>): List<Shelf.ShelfKeyword> {
            return keywordList.map { Shelf.ShelfKeyword(it) }
        }

        /**
         * 既読状態フィルタを取得
         *
         * @param readingStatusSetting 既読情報
         * @return 既読状態フィルタリスト
         */
        private fun parseReadingStatuses(readingStatusSetting: Int): Array<ReadingStatus> {
            // Uses the same three-digit layout as parseAdditionalFilter: 1 is NOT_YET_READ, 2 is
            // READING and 4 is READ. Example: 6 is "110", which gives READING then READ.
            val binaryString = readingStatusSetting.toString(2).padStart(3, '0')

            val statusList = mutableListOf<ReadingStatus>()

            if (binaryString[2] == '1') {
                statusList.add(ReadingStatus.NOT_YET_READ)
            }

            if (binaryString[1] == '1') {
                statusList.add(ReadingStatus.READING)
            }

            if (binaryString[0] == '1') {
                statusList.add(ReadingStatus.READ)
            }

            return statusList.toTypedArray()
        }
    }

    /**
     * A data class compares Array properties by reference in its own equals, so this override
     * compares readingStatusFilter with contentEquals instead. hashCode uses contentHashCode so
     * that equal settings hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FilterSetting

        if (shelfKeywordFilters != other.shelfKeywordFilters) return false
        if (shelfCategoryFilters != other.shelfCategoryFilters) return false
        if (!readingStatusFilter.contentEquals(other.readingStatusFilter)) return false
        if (downloadStatusFilter != other.downloadStatusFilter) return false
        if (additionalFilter != other.additionalFilter) return false
        if (filterCount != other.filterCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = shelfKeywordFilters.hashCode()
        result = 31 * result + shelfCategoryFilters.hashCode()
        result = 31 * result + readingStatusFilter.contentHashCode()
        result = 31 * result + downloadStatusFilter.hashCode()
        result = 31 * result + additionalFilter.hashCode()
        result = 31 * result + filterCount
        return result
    }
}
