/*
 * Keeps search history in the local DB through getDao() and exposes it as Rx types. When the DAO
 * is null, writes complete without doing anything, and queries give an empty list or a count of 0.
 * Records and entities convert both ways. The integer row ID becomes the string SearchCriteriaId,
 * and dates are stored as unix time. Removing a record needs that ID to parse back to an integer,
 * or the removal fails.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SearchHistoryEntity
import app.model.SearchCriteria
import app.model.SearchCriteriaRecord
import app.model2.SearchCriteriaId
import app.repository.SearchHistoryRepository
import app.util.DateUtils
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Calendar

/**
 * ローカル:DBの検索履歴用
 */

object SqlSearchHistoryRepositoryImpl : BaseRepository(), SearchHistoryRepository {

    /**
     * 検索ワードを履歴に追加する
     *
     * @param   searchWord  履歴に設定する検索ワード
     * @param   searchDate  検索日
     */
    override fun insert(searchWord: String, searchDate: Calendar) =
            getDao()?.insertSearchHistory(createEntityForInsert(searchWord, searchDate)) ?: Completable.complete()

    /**
     * Each emitted entity list is mapped item by item into SearchCriteriaRecord objects.
     */
    override fun queryAllList(): Single<List<SearchCriteriaRecord>> {

        val searchHistoryList = getDao()?.getSearchHistoryList()

        return searchHistoryList?.flatMap { list ->
            Single.just(list.map { convertEntityToRecord(it) })
        } ?: Single.just(listOf())
    }

    override fun querySameKeywordCount(keyword: String): Single<Int> {
        return getDao()?.getSameKeywordCount(keyword) ?: Single.just(0)
    }


    override fun remove(searchCriteriaRecord: SearchCriteriaRecord): Completable {
        // If the record's ID is not numeric, conversion gives null and the Completable errors with
        // "remove Error!" before the DB is touched.
        val entity      = convertRecordToEntity(searchCriteriaRecord) ?: return Completable.create {
            it.onError(Throwable("remove Error!"))
        }
        return getDao()?.deleteSearchHistory(entity) ?: Completable.complete()
    }

    override fun removeAll(): Completable {
        //全てのデータを削除
        return getDao()?.deleteAllSearchHistory() ?: Completable.complete()
    }

    override fun removeOverCount(limitCount: Int): Completable {
        //limitCountを超えた検索履歴を削除する
        return getDao()?.deleteSearchHistoryOverCount(limitCount) ?: Completable.complete()
    }

    override fun updateSameKeyword(date: Calendar, keyword: String): Completable {
        // The date is stored with toUnixTimeChecked, the same form insert uses, so both paths
        // write comparable values.
        return getDao()?.updateSearchHistory(DateUtils.toUnixTimeChecked(date), keyword) ?: Completable.complete()
    }

    /**
     * New rows start with no ID and as valid ("0", shown). createDate records when the row was built,
     * not the search date.
     */
    private fun createEntityForInsert(searchWord: String, date: Calendar) =
            SearchHistoryEntity(
                    searchHistoryId = null,
                    date            = DateUtils.toUnixTimeChecked(date),
                    keyword         = searchWord,
                    isValid         = "0",
                    createDate      = DateUtils.currentUnixTime()
            )

    /**
     * A null row ID turns into the string "null" through Kotlin's toString, and such a record
     * cannot later be removed. A null keyword becomes "" and a null date becomes unix time 0.
     */
    internal fun convertEntityToRecord(entity: SearchHistoryEntity) =
            SearchCriteriaRecord(
                    searchCriteria = SearchCriteria(criteriaId = SearchCriteriaId(entity.searchHistoryId.toString()), searchWord = entity.keyword ?: "", null, null),
                    searchDate = DateUtils.unixToCalendar(entity.date ?: 0)
            )

    /**
     * Rebuilds an entity with isValid "0" and createDate set to now. For example, ID "12" becomes
     * 12, while "abc" throws NumberFormatException, which is logged before null is returned.
     */
    private fun convertRecordToEntity(searchCriteriaRecord: SearchCriteriaRecord):SearchHistoryEntity? {
        return try {
            SearchHistoryEntity(
                    searchHistoryId = searchCriteriaRecord.searchCriteria.criteriaId.value.toInt(),
                    date = DateUtils.toUnixTimeChecked(searchCriteriaRecord.searchDate),
                    keyword = searchCriteriaRecord.searchCriteria.searchWord,
                    isValid = "0",
                    createDate = DateUtils.currentUnixTime())
        } catch (e: NumberFormatException) {
            LogUtils.printError(e)
            null
        }
    }

}
