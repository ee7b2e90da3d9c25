/*
 * Holds one saved search, made of a keyword, an optional filter and a save time that can change
 * later. Identity comes only from criteriaId: equals and hashCode look at nothing else, so two
 * objects with the same content but different ids are unequal. isSameSearch is the content
 * comparison instead.
 */
package app.model

import app.model2.SearchCriteriaId
import java.io.Serializable
import java.util.UUID

/**
 * 검색 조건
 *
 * @property criteriaId 조건 ID
 * @property searchWord 검색값
 * @property searchFilter 검색 필터
 * @property savedDatetime 저장 날짜시간
 */
class SearchCriteria (
    val criteriaId: SearchCriteriaId = SearchCriteriaId(UUID.randomUUID().toString()),
    val searchWord         : String,
    val searchFilter       : SearchConditions?,
    savedDatetime          : Long?
) : Serializable {
    /**
     * The save time can be changed only through updateSavedDatetime.
     */
    var savedDatetime: Long? = savedDatetime
        private set

    fun isSameSearch(compareItem: SearchCriteria): Boolean {
        // If compareItem has no filter, its type falls back to FilterOptionNone and its match to
        // UNSPECIFIED before comparing.
        val compareType = compareItem.searchFilter?.criteriaType ?: SearchConditions.CriteriaType.FilterOptionNone
        val compareKeywordMatch = compareItem.searchFilter?.keywordMatch ?: SearchConditions.KeywordMatch.UNSPECIFIED

        // Types are compared by their value field, while categories and flags use ==, so two null
        // filters match on those.
        return searchWord == compareItem.searchWord &&
                searchFilter?.criteriaType?.value == compareType.value &&
                searchFilter?.categories == compareItem.searchFilter?.categories &&
                searchFilter?.keywordMatch == compareKeywordMatch &&
                searchFilter?.flags == compareItem.searchFilter?.flags
    }

    override fun equals(other: Any?): Boolean {
        return (other as? SearchCriteria)?.criteriaId == criteriaId
    }

    // 저장 날짜시간 갱신
    fun updateSavedDatetime(savedDatetime: Long) {
        this.savedDatetime = savedDatetime
    }

    override fun hashCode(): Int {
        return criteriaId.hashCode()
    }

    override fun toString(): String {
        return "SearchCriteria(criteriaId=$criteriaId, searchWord=$searchWord, searchFilter=$searchFilter, savedDatetime=$savedDatetime)"
    }

}
