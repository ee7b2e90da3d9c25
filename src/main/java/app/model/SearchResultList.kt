package app.model

/**
 * 검색 결과 리스트
 *
 * @property totalHits 전체 히트수
 * @property searchResultEntryList 검색 결과 리스트
 */
data class SearchResultList (
    val totalHits                : Int,
    val searchResultEntryList    : List<CriteriaDetailEntry>
)
