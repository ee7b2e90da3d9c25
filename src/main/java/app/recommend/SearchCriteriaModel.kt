/*
 * Pairs a SearchCriteria with its text as one value.
 */
package app.recommend

import app.model.SearchCriteria

data class SearchCriteriaModel(
    val searchCriteria: SearchCriteria,
    val text: String
)
