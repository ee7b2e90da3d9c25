/*
 * Narrows an already fetched title list to the titles that match a reading-status and
 * download-status query. The repository query runs first, with empty or NONE defaults in place of
 * null filters. Its result is then mapped back onto titleList entries by titleId, and the whole
 * call is traced under one monitorSingle name.
 */
package app.usecase

import app.constant.ReadingStatus
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import app.repository.PerformanceTracer
import app.repository.TitleRepository
import io.reactivex.rxjava3.core.Single

/**
 * FilterTitleByDownloadStatusUseCase
 *
 */
class FilterTitleByDownloadStatusUseCase constructor(
    private val titleRepository: TitleRepository
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun filterByDownloadStatus(
        titleList: List<SimpleTitleEntity>,
        readingStatus: Array<ReadingStatus>?,
        status: Shelf.DownloadFilter?
    ):  Single<List<SimpleTitleEntity>> {
        return performanceMonitor.monitorSingle("FilterTitleByDownloadStatusUseCase#queryTitleList") {
            // This query never receives titleList; the intersection with titleList happens below.
            // No reading status or download filter given means no condition on it.
            val filterList = titleRepository.queryTitleListFilter(readingStatus ?: arrayOf(), status ?: Shelf.DownloadFilter.NONE)
            // 絞り込み結果の順に、titleList 側の同じタイトルIDの要素を集める
            filterList.flatMap { filterList ->
                val newList = mutableListOf<SimpleTitleEntity>()
                // Null rows are skipped, and the output follows the query's order, not
                // titleList's. For example, titleList ids [A,B,C] with query rows [C,A] give
                // [C,A]. Titles missing from the query are dropped, and a titleId returned twice
                // adds its entry twice. Each row scans titleList with find, which keeps the first
                // entry with that id.
                filterList.filterNotNull().forEach { item ->
                    titleList.find {
                        it.titleId == item.titleId
                    }?.let { newList.add(it) }
                }
                // The filtered list is wrapped in a Single because flatMap must return one.
                Single.just(newList)
            }
        }
    }

}
