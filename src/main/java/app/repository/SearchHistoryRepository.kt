package app.repository

import app.model.SearchCriteriaRecord
import jb.b_2
import jb.v_2
import java.util.Calendar

interface SearchHistoryRepository {
    fun insert(searchWord: String, searchDate: Calendar): b_2
    fun queryAllList(): v_2<MutableList<SearchCriteriaRecord>>
    /**
     * Returns the count of stored records sharing keyword, wrapped in v_2. It is a count, not the
     * records.
     */
    fun querySameKeywordCount(keyword: String): v_2<Int>
    fun remove(searchCriteriaRecord: SearchCriteriaRecord): b_2
    fun removeAll(): b_2
    fun removeOverCount(limitCount: Int): b_2
    /**
     * Takes the date first and the keyword second.
     */
    fun updateSameKeyword(date: Calendar, keyword: String): b_2
}
