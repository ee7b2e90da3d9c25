/*
 * Turns a SearchCriteria, a result window and a sort order into one
 * ApiServiceEntity.SearchQueryParameter and sends it through the api held by BaseApiRepository.
 * fetchSearchResultList maps the reply into a SearchResultList of CriteriaDetailEntry items, while
 * fetchSearchResultListStore hands back the raw GetSearchResponse. Both build the query the same
 * way, so a change to one parameter has to be made in both. init must run first: until then the
 * api is whatever the base class holds, and the unset category repository gives no assort tags and
 * CategoryId(0) for every hit.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import app.model.CriteriaDetailEntry
import app.model.SearchConditions
import app.model.SearchCriteria
import app.model.SearchResultList
import app.repository.BookStoreApi
import app.repository.CategoryRepository
import app.repository.SearchRepository
import sort.StoreSortOrder
import app.util.PriceDiscount

object ApiStoreSearchRepositoryImpl : BaseApiRepository(), SearchRepository {

    /**
     * Used both as query values for st and as substrings searched in each hit's streaming st. The
     * second value is contained in the first, which is why the checks in convertToSearchResultList
     * test this one first.
     */
    private const val UNLIMITED_VALUE_TEXT = "yomihoudai_only"
    private const val SOME_UNLIMITED_VALUE_TEXT = "yomihoudai"

    /**
     * Sent as price_type only when a search filter exists and either isFree is set or the filter
     * is a FreePriceRange.
     */
    private const val PRICE_TYPE_FREE = "0,1"

    private const val NEWLY_ARRIVED_SORT_PARAMETER_TEXT = "publish_start:desc" // 新着順

    /**
     * Stays null until init is called. While it is null, every category lookup falls back instead
     * of failing.
     */
    private var categoryRepository: CategoryRepository? = null

    /**
     * Calls the base init with the api first, then keeps the category repository for assort tag
     * and category lookups.
     */
    fun init(
        api: BookStoreApi?,
        categoryRepository: CategoryRepository,
    ) {
        this.init(api)
        this.categoryRepository = categoryRepository
    }

    /**
     * Rejects an empty range, builds the query, calls getSearchResponse and converts the response
     * in a map step, so errors from the call pass through the Single unchanged.
     */
    override fun fetchSearchResultList(
        searchCriteria: SearchCriteria,
        searchRange: IntRange,
        sortOrder: StoreSortOrder?,
        safeSearchEnable: Boolean,
        isFree: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SearchResultList> {

        // A range such as 5..4 is empty; without this check, size would be computed as 0 or
        // negative.
        if (searchRange.isEmpty()) return Single.error(Throwable("searchRange is Empty!"))

        var queryParameter: ApiServiceEntity.SearchQueryParameter

        // Each category's assort tags are joined with commas, then the categories are joined again
        // with commas. An empty category list yields "", which takeIf turns into null so no
        // assort_tags value is sent. With no filter at all, every filter-based field below becomes
        // null.
        searchCriteria.searchFilter.let { searchFilter ->
            val assortTagText = searchFilter?.categories?.joinToString(",") { category ->
                categoryRepository?.queryAssortTag(category.categoryId)?.joinToString(",") ?: ""
            }?.takeIf { it.isNotEmpty() }

            // For a range of 20..39, size is 39 - 20 + 1 = 20 and from is 20. tax_included is 1
            // when isFree is set, when a BoundedPriceRange has either bound, or when the criteria
            // type is FreePriceRange. Otherwise it is left null.
            queryParameter = ApiServiceEntity.SearchQueryParameter(
                query = searchCriteria.searchWord,
                size = searchRange.run { endInclusive - start + 1 },

                from = searchRange.start,
                price_from = (searchFilter?.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.min,
                price_to = (searchFilter?.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.max,
                price_type = searchFilter?.let { if (isFree || it.criteriaType is SearchConditions.CriteriaType.FreePriceRange) PRICE_TYPE_FREE else null },
                sale = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.ON_SALE) == true) 1 else null,
                st = when (searchFilter?.keywordMatch) {
                    // CONTAINS asks for the broader value and UNLIMITED_ONLY for the narrower one.
                    // Any other match mode, or no filter, sends no st.
                    SearchConditions.KeywordMatch.CONTAINS -> SOME_UNLIMITED_VALUE_TEXT
                    SearchConditions.KeywordMatch.UNLIMITED_ONLY -> UNLIMITED_VALUE_TEXT
                    else -> null
                },
                sample_only = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.SAMPLE) == true) 1 else null,
                completed_only = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.COMPLETED) == true) 1 else null,
                adult_filter = when (searchFilter?.adultFilter) {
                    // An explicit filter setting wins over the safe-search switch.
                    SearchConditions.AdultFilter.ON -> 1
                    SearchConditions.AdultFilter.OFF -> 2
                    // With no filter or an unspecified setting, safeSearchEnable decides between 1
                    // and 2, so adult_filter is always sent.
                    SearchConditions.AdultFilter.UNSPECIFIED, null -> if (safeSearchEnable) 1 else 2
                },
                new_flg = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.NEWLY_ARRIVED) == true) 1 else null,
                sort = getSortParameterText(sortOrder),
                assort_tags = assortTagText,
                // prices of a price filter are compared with tax included
                tax_included = if (isFree || searchFilter != null && ((searchFilter.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.max != null || (searchFilter.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.min != null || searchFilter.criteriaType is SearchConditions.CriteriaType.FreePriceRange)) 1 else null,
            )
        }

        return api?.getSearchResponse(queryParameter, firebaseParam)?.let { searchResponse ->
            searchResponse.map {
                val totalHits = it.totalHits
                val hits = it.hits
                // A reply missing either the total or the hit list is treated as zero results
                // rather than as an error.
                if (totalHits == null || hits == null)
                    SearchResultList(totalHits = 0, searchResultEntryList = listOf())
                else
                    convertToSearchResultList(totalHits = totalHits.toInt(), hitsList = hits)
            }
        } ?: run {
            // Reached only when there is no api to call. The Single then fails with this fixed
            // code instead of throwing.
            Single.error(ServerApiException(apiCode = 1576960))
        }
    }

    /**
     * Builds exactly the same query as fetchSearchResultList but skips the conversion, returning
     * the server response as is.
     */
    override fun fetchSearchResultListStore(
        searchCriteria: SearchCriteria,
        searchRange: IntRange,
        sortOrder: StoreSortOrder?,
        safeSearchEnable: Boolean,
        isFree: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetSearchResponse> {

        // Same guard as in fetchSearchResultList: 5..4 is empty and would give a size of 0 or
        // less.
        if (searchRange.isEmpty()) return Single.error(Throwable("searchRange is Empty!"))

        var queryParameter: ApiServiceEntity.SearchQueryParameter

        // Same tag joining as above: categories without tags add an empty piece, and an empty
        // overall result becomes null.
        searchCriteria.searchFilter.let { searchFilter ->
            val assortTagText = searchFilter?.categories?.joinToString(",") { category ->
                categoryRepository?.queryAssortTag(category.categoryId)?.joinToString(",") ?: ""
            }?.takeIf { it.isNotEmpty() }

            queryParameter = ApiServiceEntity.SearchQueryParameter(
                query = searchCriteria.searchWord,
                size = searchRange.run { endInclusive - start + 1 },

                from = searchRange.start,
                price_from = (searchFilter?.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.min,
                price_to = (searchFilter?.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.max,
                price_type = searchFilter?.let { if (isFree || it.criteriaType is SearchConditions.CriteriaType.FreePriceRange) PRICE_TYPE_FREE else null },
                sale = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.ON_SALE) == true) 1 else null,
                st = when (searchFilter?.keywordMatch) {
                    SearchConditions.KeywordMatch.CONTAINS -> SOME_UNLIMITED_VALUE_TEXT
                    SearchConditions.KeywordMatch.UNLIMITED_ONLY -> UNLIMITED_VALUE_TEXT
                    else -> null
                },
                sample_only = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.SAMPLE) == true) 1 else null,
                completed_only = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.COMPLETED) == true) 1 else null,
                adult_filter = when (searchFilter?.adultFilter) {
                    SearchConditions.AdultFilter.ON -> 1
                    SearchConditions.AdultFilter.OFF -> 2
                    SearchConditions.AdultFilter.UNSPECIFIED, null -> if (safeSearchEnable) 1 else 2
                },
                new_flg = if (searchFilter?.flags?.contains(SearchConditions.ConditionFlag.NEWLY_ARRIVED) == true) 1 else null,
                sort = getSortParameterText(sortOrder),
                assort_tags = assortTagText,
                // prices of a price filter are compared with tax included
                tax_included = if (isFree || searchFilter != null && ((searchFilter.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.max != null || (searchFilter.criteriaType as? SearchConditions.CriteriaType.BoundedPriceRange)?.min != null || searchFilter.criteriaType is SearchConditions.CriteriaType.FreePriceRange)) 1 else null,
            )
        }

        // The response Single is passed through untouched. Only a missing api produces the error
        // below.
        return api?.getSearchResponse(queryParameter, firebaseParam)?.let { searchResponse ->
            searchResponse
        } ?: run {
            Single.error(ServerApiException(apiCode = 1576960))
        }
    }

    /**
     * A total of 0 yields an empty list even if hitsList has items. Otherwise each hit becomes one
     * entry in order, with missing text fields set to "" and isChecked always false.
     */
    private fun convertToSearchResultList(
        totalHits: Int,
        hitsList: List<GetSearchResponse.Hits>,
    ): SearchResultList =
        if (totalHits == 0) {
            SearchResultList(totalHits = 0, searchResultEntryList = listOf())
        } else {
            SearchResultList(
                totalHits = totalHits,
                searchResultEntryList = hitsList.map { hits ->
                    CriteriaDetailEntry(
                        collectionId = CollectionId(hits.id ?: ""),
                        title = hits.title ?: "",
                        imgUrl = hits.imgUrl ?: "",
                        author = hits.author ?: "",
                        category = categoryRepository?.queryCategory(hits.assortTag ?: "0")
                            ?: CategoryId(0),
                        isCompleted = hits.isCompleted == 1,
                        isChecked = false,
                        saleStatus =
                        if (hits.promotionPrice != null) {
                            // A promotion price marks the hit as on sale. Only an aidCount of
                            // exactly 1 counts as fully on sale; null or any other count gives
                            // someOnSale.
                            if (hits.aidCount == 1) {
                                CriteriaDetailEntry.SaleStatus.allOnSale
                            } else {
                                CriteriaDetailEntry.SaleStatus.someOnSale
                            }
                        } else {
                            CriteriaDetailEntry.SaleStatus.notOnSale
                        },
                        unlimitedStatus =
                        when {
                            // Order matters: a hit with "yomihoudai_only" also contains
                            // "yomihoudai", so checking the broader value first would label every
                            // fully unlimited hit as someUnlimited.
                            hits.streaming?.st?.contains(UNLIMITED_VALUE_TEXT) == true -> CriteriaDetailEntry.UnlimitedStatus.allUnlimited
                            hits.streaming?.st?.contains(SOME_UNLIMITED_VALUE_TEXT) == true -> CriteriaDetailEntry.UnlimitedStatus.someUnlimited
                            else -> CriteriaDetailEntry.UnlimitedStatus.notUnlimited
                        },
                        billingType =
                        getBillingType(hits.streaming?.priceMin, hits.streaming?.priceMax),
                        discountedRate =
                        getDiscountedRate(hits.normalPrice, hits.promotionPrice),
                    )
                },

            )
        }

    /**
     * Reads the streaming price bounds as strings. A missing or unparsable value counts as above
     * zero, because toIntSafely returns 1 on failure. For example, min "0" and max "300" give
     * someFree, min "0" and max "0" give allFree, and min "abc" gives notFree.
     */
    private fun getBillingType(
        priceMin: String?,
        priceMax: String?,
    ): CriteriaDetailEntry.BillingType =
        when {
            priceMin == null || priceMin.toIntSafely() > 0 -> CriteriaDetailEntry.BillingType.notFree
            priceMax == null || priceMax.toIntSafely() > 0 -> CriteriaDetailEntry.BillingType.someFree
            else -> CriteriaDetailEntry.BillingType.allFree
        }

    /**
     * Both prices must be present; otherwise there is no rate. The rate itself is computed by
     * PriceDiscount.
     */
    private fun getDiscountedRate(
        normalPrice: Int?,
        promotionPrice: Int?,
    ): Int? =
        if (normalPrice == null || promotionPrice == null) {
            null
        } else {
            PriceDiscount.discountRate(normalPrice, promotionPrice)
        }

    /**
     * Only NEWLY_ARRIVED produces a sort value. POPULARITY, null and any other order send no sort
     * parameter.
     */
    private fun getSortParameterText(sortOrder: StoreSortOrder?): String? =
        when (sortOrder) {
            StoreSortOrder.POPULARITY -> null
            StoreSortOrder.NEWLY_ARRIVED -> NEWLY_ARRIVED_SORT_PARAMETER_TEXT
            else -> null
        }

    /**
     * Returns ifErrorValue instead of throwing when the string is not a whole number. Every call
     * here uses the default of 1, which the suppression covers.
     */
    @Suppress("SameParameterValue")
    private fun String.toIntSafely(ifErrorValue: Int = 1): Int =
        try {
            this.toInt()
        } catch (e: NumberFormatException) {
            ifErrorValue
        }
}
