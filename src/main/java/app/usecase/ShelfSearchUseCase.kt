/*
 * Searches titles by a free-text word and pairs the results with the criteria that produced them.
 * searchCollection reads the current lock status and passes it to searchResultsByWord, which
 * normalizes the word, splits it into space-separated terms and queries TitleRepository. Each of
 * the two steps runs under its own trace name, _1 for the outer step and _2 for the inner one.
 */
package app.usecase

import app.model.LockStatus
import app.model.SearchCriteria
import sort.SortOrder
import app.repository.LockStatusRepository
import app.repository.PerformanceTracer
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Observable
import app.repository.lockStatus

class ShelfSearchUseCase(
    private val titleRepository: TitleRepository,
    private val lockStatusRepository: LockStatusRepository,
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun searchCollection(
        searchCriteria: SearchCriteria,
        sortOrder: SortOrder?,
    ): Observable<Pair<SearchCriteria, List<Entities.SearchResultTitleEntity>>> {
        return performanceMonitoring.monitorObservable(
            "ShelfSearchUseCase#searchCollection_1",
            method = {
                searchResultsByWord(
                    searchCriteria.searchWord,
                    sortOrder,
                    lockStatusRepository.lockStatus
                ).map {
                    // Keeping the criteria next to each result list lets a subscriber tell which
                    // query an emission answers.
                    Pair(searchCriteria, it)
                }
            }
        )
    }

    private fun searchResultsByWord(
        searchWord: String,
        sortOrder: SortOrder?,
        lockStatus: LockStatus,
    ): Observable<List<Entities.SearchResultTitleEntity>> {
        // The query's lock flag is true only when lockStatus is LockStatus.Lock, and false for any
        // other status.
        return performanceMonitoring.monitorObservable(
            "ShelfSearchUseCase#searchCollection_2",
            method = {
                val convertedSearchWord = normalizeSearchWord(searchWord)
                return@monitorObservable titleRepository.querySearchResultList(
                    convertedSearchWord.split(" "),
                    sortOrder,
                    lockStatus == LockStatus.Lock
                )
            }
        )
    }

    private fun normalizeSearchWord(str: String): String {
        // Trims the word, then collapses every run of whitespace, including tabs and newlines, to
        // one space. For example, "  red\t\tapple " becomes "red apple" and splits into [red,
        // apple], with no empty terms between the words.
        return str.trim().replace(Regex("""\s+"""), " ")
    }
}
