package app.model

import java.util.Calendar

/**
 * 검색 조건 (+ 검색 날짜시간)
 *
 * @property searchCriteria 검색 조건
 * @property searchDate 검색 날짜시간
 */
class SearchCriteriaRecord (
    val searchCriteria     : SearchCriteria,
    val searchDate         : Calendar
) {
    /**
     * Records are equal when their criteria share a criteriaId. searchDate is ignored, so records
     * of one criteria are treated as duplicates in sets.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? SearchCriteriaRecord)?.searchCriteria?.criteriaId == searchCriteria.criteriaId
    }

    override fun hashCode(): Int {
        return searchCriteria.criteriaId.hashCode()
    }

    override fun toString(): String {
        return "SearchCriteriaRecord(searchCriteria=$searchCriteria, searchDate=$searchDate)"
    }
}
