package app.model2

import java.io.Serializable

/**
 * Serializable, since it is passed in a fragment's arguments (SEARCH_CRITERIA_ID).
 */
data class SearchCriteriaId(val value: String) : Serializable
