/*
 * Looks up search suggestions for a typed word and applies the user's safe search preference. The
 * call is first recorded on the event parameter object. The preference read and the suggestion
 * request are then built inside the lambda handed to monitorSingle with this method's trace name.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.SearchSuggestRepository

class DisplaySearchSuggestUseCase(
    private val searchSuggestRepository: SearchSuggestRepository,
    private val preferenceRepository: PreferenceStore,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getSearchSuggest(searchWord: String): Single<List<String>> {
        firebaseParam.setCallMethod("DisplaySearchSuggestUseCase","getSearchSuggest", 34)
        return performanceMonitoringRepository.monitorSingle("DisplaySearchSuggestUseCase#getSearchSuggest") {
            val isSafeSearch = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
            searchSuggestRepository
                .fetchSearchSuggestList(searchWord, isSafeSearch, firebaseParam)
                .onErrorResumeNext { Single.error(it) }
        }
    }

    companion object
}
