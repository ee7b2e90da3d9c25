/*
 * Keeps a user's saved book searches as a server-side user attribute and rebuilds them as
 * SearchCriteria objects. Saving maps each criterion to a SearchQueryParameter, serializes the
 * list with Moshi under the search_conditions key, URL-encodes it and sends it. Fetching reads the
 * same JSON shape back, parses each entry into SearchConditions and resolves category ids through
 * the category repository. The API client and category repository come from init, which must run
 * first. Reading failures surface as ServerApiException with code A220, writing failures with code
 * A230.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import android.text.TextUtils
import app.model.SearchConditions
import app.model.SearchCriteria
import app.model2.SearchCriteriaId
import app.repository.BookStoreApi
import app.repository.CategoryRepository
import app.repository.SearchCriteriaRepository
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Calendar
import java.util.TimeZone

/**
 * A singleton, so the API client and category repository set by init are shared by every caller.
 */
object ApiSavedSearchCriteriaRepositoryImpl : BaseApiRepository(), SearchCriteriaRepository {

    private const val SEARCH_CONDITIONS_KEY = "search_conditions"
    private const val UNLIMITED_VALUE_TEXT = "yomihoudai"
    private const val ONLY_UNLIMITED_VALUE_TEXT = "yomihoudai_only"

    /**
     * Stays null until init runs; while null, restored criteria carry no categories.
     */
    private var categoryRepository: CategoryRepository? = null

    fun init(api: BookStoreApi, categoryRepository: CategoryRepository) {
        super.init(api)
        this.categoryRepository = categoryRepository
    }

    /**
     * Emits the saved criteria sorted by savedDatetime, or an empty list when the response has no
     * info string; without an API client it fails at once with code A220.
     */
    override fun fetchSearchCriteriaList(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<MutableList<SearchCriteria>> =
        api?.getUserAttribute(sessionId, ApiServiceEntity.UserInfoType.SEARCH_CRITERIA, firebaseParam)
            ?.map { response ->
                if (!response.isSuccess) {
                    // A response that is not successful becomes an error rather than an empty
                    // list.
                    throw ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A220)
                }
                // newest saved criteria first
                response.retrievedData?.info?.let { json ->
                    convertToSearchCriteriaList(json).sortedByDescending { it.savedDatetime }.toMutableList()
                } ?: mutableListOf<SearchCriteria>()
            }?.onErrorReturn {
                // Every upstream error, including the one thrown in map, is rethrown as a new
                // ServerApiException with code A220 that also receives the original error.
                throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220, it)
            }
            ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220))

    override fun postSearchCriteriaList(
        searchCriteriaList: MutableList<SearchCriteria>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable {
        // Keeps the caller's order, which later becomes each entry's index and so its
        // SearchCriteriaId on the next fetch.
        val queryParameters = searchCriteriaList.map { searchCriteria ->
            convertToSearchQueryParameter(searchCriteria)
        }

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val parametersType = Types.newParameterizedType(
            List::class.java, ApiServiceEntity.SearchQueryParameter::class.java
        )
        // Moshi leaves null properties out by default, so unset filters such as sale or cid are
        // absent from the JSON.
        val queryParametersString = moshi.adapter<List<ApiServiceEntity.SearchQueryParameter>>(parametersType)
            .toJson(queryParameters)
        // Produces the same shape that convertToSearchCriteriaList parses, e.g.
        // {"search_conditions":[{"query":"cats","sale":1}]}, then URL-encodes it as UTF-8.
        val encodedQueryParameters = URLEncoder.encode(
            "{\"$SEARCH_CONDITIONS_KEY\":$queryParametersString}", "UTF-8"
        )

        return api?.setUserAttribute(
            sessionId, ApiServiceEntity.UserInfoType.SEARCH_CRITERIA, encodedQueryParameters, firebaseParam
        )?.flatMapCompletable { response ->
            if (response.isSuccess) {
                Completable.complete()
            } else {
                // A non-successful response is reported with code A230; a missing API client also
                // gives A230 below.
                Completable.error(ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A230))
            }
        } ?: Completable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A230))
    }

    private fun convertToSearchQueryParameter(searchCriteria: SearchCriteria): ApiServiceEntity.SearchQueryParameter {
        // a free price range is sent as 0 to 0
        val price: Pair<Int?, Int?> = searchCriteria.searchFilter?.run {
            // Criteria types other than the two price ranges send no price bounds at all.
            when (criteriaType) {
                is SearchConditions.CriteriaType.BoundedPriceRange -> {
                    criteriaType.min to criteriaType.max
                }
                is SearchConditions.CriteriaType.FreePriceRange -> 0 to 0
                else -> null to null
            }
        } ?: (null to null)

        return ApiServiceEntity.SearchQueryParameter(
            query = searchCriteria.searchWord,
            cid = searchCriteria.searchFilter?.categories?.takeIf {
                // An empty category list is sent as no cid, not as an empty string; categories 3
                // and 12 become "3,12".
                it.isNotEmpty()
            }?.joinToString(",") { it.categoryId.value.toString() },
            price_from = price.first,
            price_to = price.second,
            sale = 1.takeIf { searchCriteria.searchFilter?.flags?.contains(SearchConditions.ConditionFlag.ON_SALE) == true },
            st = when(searchCriteria.searchFilter?.keywordMatch) {
                // These two strings are also what convertToSearchCriteria matches when reading, so
                // both mappings must change together.
                SearchConditions.KeywordMatch.CONTAINS -> UNLIMITED_VALUE_TEXT
                SearchConditions.KeywordMatch.UNLIMITED_ONLY -> ONLY_UNLIMITED_VALUE_TEXT
                else -> null
            },
            sample_only = 1.takeIf {
                // Each flag is sent as 1 when set and omitted otherwise; the reader treats only
                // the value 1 as set.
                searchCriteria.searchFilter?.flags?.contains(SearchConditions.ConditionFlag.SAMPLE) == true
            },
            completed_only = 1.takeIf {
                searchCriteria.searchFilter?.flags?.contains(SearchConditions.ConditionFlag.COMPLETED) == true
            },
            new_flg = 1.takeIf {
                searchCriteria.searchFilter?.flags?.contains(SearchConditions.ConditionFlag.NEWLY_ARRIVED) == true
            },
            date = searchCriteria.savedDatetime?.let {
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).apply {
                    timeInMillis = it
                }
                CalendarUtil.formatDateTime(calendar)
            }
        )
    }

    /**
     * Returns every entry parsed before any failure: invalid JSON or a missing search_conditions
     * key yields an empty list, and a bad entry at index 2 keeps entries 0 and 1.
     */
    internal fun convertToSearchCriteriaList(jsonString: String): List<SearchCriteria> {
        val searchCriteriaList = arrayListOf<SearchCriteria>()

        try {
            val json = JSONObject(jsonString)
            val innerSearchConditionsArray = json.getJSONArray(SEARCH_CONDITIONS_KEY)

            for (i in 0 until innerSearchConditionsArray.length()) {
                val innerSearchConditions = innerSearchConditionsArray.getJSONObject(i)

                // The array index becomes the criterion's id, so ids follow server order, before
                // the caller sorts.
                val searchCriteria = convertToSearchCriteria(innerSearchConditions, i)
                searchCriteriaList.add(searchCriteria)
            }
        } catch (e: Exception) {
            // ignore

        }

        return searchCriteriaList
    }

    private fun convertToSearchCriteria(json: JSONObject, id: Int): SearchCriteria {
        val searchCriteriaId = SearchCriteriaId("$id")
        var searchWord = ""
        var searchCondition: SearchConditions? = null
        // Stays -1 when the entry has no date.
        var postDate: Long = -1

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val searchQueryParameter = moshi.adapter(ApiServiceEntity.SearchQueryParameter::class.java).fromJson(
            json.toString())

        // If Moshi yields null, the criterion keeps an empty search word and null conditions.
        if (searchQueryParameter != null) {
            searchQueryParameter.query?.let { searchWord = it }

            // adult_filter null gives UNSPECIFIED, 1 gives ON and any other number gives OFF.
            val adultFilter = when(searchQueryParameter.adult_filter) {
                null -> SearchConditions.AdultFilter.UNSPECIFIED
                1 -> SearchConditions.AdultFilter.ON
                else -> SearchConditions.AdultFilter.OFF
            }

            // Reverses the price mapping: no bounds gives FilterOptionNone, 0 and 0 gives
            // FreePriceRange, and anything else, such as 100 and null, gives
            // BoundedPriceRange(100, null); a bounded range saved as 0 to 0 also comes back as
            // FreePriceRange.
            val criteriaType = when {
                searchQueryParameter.price_from == null && searchQueryParameter.price_to == null -> {
                    SearchConditions.CriteriaType.FilterOptionNone
                }
                searchQueryParameter.price_from == 0 && searchQueryParameter.price_to == 0 -> {
                    SearchConditions.CriteriaType.FreePriceRange
                }
                else -> SearchConditions.CriteriaType.BoundedPriceRange(searchQueryParameter.price_from, searchQueryParameter.price_to)
            }

            val category = if (searchQueryParameter.cid.isNullOrEmpty()) {
                null
            } else {
                // blockingGet waits on the calling thread for the full category list, here during
                // the fetch's map step.
                val categories = categoryRepository?.queryCategoryList(false)?.blockingGet()
                val categoryIds = searchQueryParameter.cid?.split(",")
                    ?.mapNotNull { rawId ->
                        if (TextUtils.isDigitsOnly(rawId)) rawId.toInt() else null
                    } ?: emptyList<Int>()
                // Keeps only known categories whose id appears in cid, so "3,12" with only
                // category 3 known yields just that one; ids absent from the repository are
                // dropped.
                categories?.filter { categoryIds.contains(it.categoryId.value) }
            }

            val keywordMatch = when(searchQueryParameter.st) {
                UNLIMITED_VALUE_TEXT -> SearchConditions.KeywordMatch.CONTAINS
                ONLY_UNLIMITED_VALUE_TEXT -> SearchConditions.KeywordMatch.UNLIMITED_ONLY
                else -> SearchConditions.KeywordMatch.UNSPECIFIED
            }

            // An empty flag set is stored as null rather than as an empty set.
            val flags = mutableSetOf<SearchConditions.ConditionFlag>().apply {
                if (searchQueryParameter.completed_only == 1) {
                    add(SearchConditions.ConditionFlag.COMPLETED)
                }
                if (searchQueryParameter.sample_only == 1) {
                    add(SearchConditions.ConditionFlag.SAMPLE)
                }
                if (searchQueryParameter.new_flg == 1) {
                    add(SearchConditions.ConditionFlag.NEWLY_ARRIVED)
                }
                if (searchQueryParameter.sale == 1) {
                    add(SearchConditions.ConditionFlag.ON_SALE)
                }
            }.takeIf { it.isNotEmpty() }

            searchQueryParameter.date?.let {
                postDate = CalendarUtil.parseDateTime(it)
            }

            searchCondition = SearchConditions(
                adultFilter = adultFilter,
                criteriaType = criteriaType,
                categories = category,
                keywordMatch = keywordMatch,
                flags = flags
            )
        }

        // The search word is empty when the entry has no query.
        return SearchCriteria(searchCriteriaId, searchWord, searchCondition, postDate)
    }
}
