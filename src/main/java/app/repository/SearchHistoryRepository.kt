package app.repository

import app.model.SearchCriteriaRecord
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Calendar

interface SearchHistoryRepository {
    fun insert(searchWord: String, searchDate: Calendar): Completable
    fun queryAllList(): Single<List<SearchCriteriaRecord>>
    /**
     * Returns the count of stored records sharing keyword, wrapped in Single. It is a count, not the
     * records.
     */
    fun querySameKeywordCount(keyword: String): Single<Int>
    fun remove(searchCriteriaRecord: SearchCriteriaRecord): Completable
    fun removeAll(): Completable
    fun removeOverCount(limitCount: Int): Completable
    /**
     * Takes the date first and the keyword second.
     */
    fun updateSameKeyword(date: Calendar, keyword: String): Completable
}
