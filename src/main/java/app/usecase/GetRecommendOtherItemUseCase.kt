/*
 * Fetches a recommendation list, or the "more" list, for an item id. Each fetch first records the
 * class name, the method name and a number on the shared event-parameter object. Inside run, it
 * then wraps the API call in monitorSingle, passing the id, the safe-search flag and that same
 * object, and returns the monitored result.
 */
package app.usecase

import app.preference.PreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ApiRecommendRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiRecommendRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class GetRecommendOtherItemUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    companion object {
        private const val CLASS_NAME = "GetRecommendOtherItemUseCase"
    }

    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

    /**
     * This is read once when the instance is built and then inverted: safe search enabled gives
     * false here, and later preference changes are not seen. preferenceRepository must stay
     * declared above it, because initializers run in order.
     */
    private val safeSearchDisabled = !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
    private val apiRecommendRepository: ApiRecommendRepository = ApiRecommendRepositoryImpl
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun fetchRecommendList(aid: String) =
        firebaseParam.setCallMethod(
            CLASS_NAME,
            "fetchRecommendList",
            44,
        ).run {
            performanceMonitor.monitorSingle("GetRecommendOtherItemUseCase#fetchRecommendList") {
                apiRecommendRepository.fetchRecommendListReadFinished(
                    aid, safeSearchDisabled, firebaseParam
                )
            }
        }

    fun fetchRecommendMoreList(aid: String) =
        firebaseParam.setCallMethod(
            CLASS_NAME,
            "fetchRecommendMoreList",
            52,
        ).run {
            performanceMonitor.monitorSingle("GetRecommendOtherItemUseCase#fetchRecommendMoreList") {
                // This follows the same flow as fetchRecommendList and differs only in the
                // recorded name and number and the repository method.
                apiRecommendRepository.fetchRecommendMoreListReadFinished(
                    aid, safeSearchDisabled, firebaseParam
                )
            }
        }
}
