/*
 * Runs store searches through SearchRepository in two forms: one mapped to SearchResultList and
 * one returning the raw GetSearchResponse. Each call first records the caller with the Firebase
 * event parameter repository. It then reads the safe-search preference inside a monitored Single
 * and passes it, with the criteria, range, sort order and searchAll flag, to the repository.
 * Results are paired with the criteria that produced them. Any failure is replaced by an error
 * whose message states whether the network was connected when it failed, and the original error is
 * kept as the cause.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.constant.ConnectionState
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.core.Single
import app.model.SearchCriteria
import app.model.SearchResultList
import app.repository.NetworkStatus
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.SearchRepository
import sort.StoreSortOrder

/**
 * 検索をするユースケース
 */
class StoreSearchUseCase(
    private val storeSearchRepository: SearchRepository,
    private val networkRepository: NetworkStatus,
    private val preferenceRepository: PreferenceStore,
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl,
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun searchCollection(
        searchCriteria: SearchCriteria,
        searchRange: IntRange,
        searchOption: StoreSortOrder?,
        searchAll: Boolean = false
    ): Single<Pair<SearchCriteria, SearchResultList>> {
        // Recorded before monitorSingle is entered, so it happens even if building the search
        // throws.
        firebaseEventParameterRepository.setCallMethod("StoreSearchUseCase", "searchCollection", 49)
        return performanceMonitoringRepository.monitorSingle("StoreSearchUseCase#searchCollection") {
            // Safe search is read on each call, so a changed preference applies to the next
            // search.
            val isSafeSearchActive =
                preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
            storeSearchRepository.fetchSearchResultList(
                searchCriteria,
                searchRange,
                searchOption,
                isSafeSearchActive,
                searchAll,
                firebaseEventParameterRepository
            )
                .map { searchCriteria to it }
                // エラーにネットワーク状態を付与する
                .onErrorResumeNext {
                    // Connectivity is checked when the error arrives, not when the search started,
                    // so a connection lost mid-request is reported as OFF_LINE.
                    val isConnected = networkRepository.isConnected()
                    val status =
                        if (isConnected) ConnectionState.ON_LINE else ConnectionState.OFF_LINE
                    // The original throwable becomes the cause, so callers can branch on the
                    // status message and still reach the underlying error.
                    Single.error(Throwable(status.message, it))
                }
        }
    }

    /**
     * Same check the error mapping uses, with no trace recorded here.
     */
    fun isNetworkConnected(): Boolean {
        return networkRepository.isConnected()
    }

    fun searchCollectionStore(
        searchCriteria: SearchCriteria,
        searchRange: IntRange,
        searchOption: StoreSortOrder?,
        searchAll: Boolean = false
    ): Single<Pair<SearchCriteria, GetSearchResponse>> {
        firebaseEventParameterRepository.setCallMethod("StoreSearchUseCase", "searchCollectionStore", 77)
        return performanceMonitoringRepository.monitorSingle("StoreSearchUseCase#searchCollectionStore") {
            val isSafeSearchActive =
                preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
            storeSearchRepository.fetchSearchResultListStore(
                searchCriteria,
                searchRange,
                searchOption,
                isSafeSearchActive,
                searchAll,
                firebaseEventParameterRepository
            )
                .map { searchCriteria to it }
                // エラーにネットワーク状態を付与する
                .onErrorResumeNext {
                    // Same wrapping as searchCollection; only the success type differs.
                    val isOnline = networkRepository.isConnected()
                    val status =
                        if (isOnline) ConnectionState.ON_LINE else ConnectionState.OFF_LINE
                    Single.error(Throwable(status.message, it))
                }
        }
    }

    companion object

}
