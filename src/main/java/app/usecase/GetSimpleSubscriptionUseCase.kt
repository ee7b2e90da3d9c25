/*
 * Gets the service IDs the user is subscribed to from the API. On each successful response it
 * records two membership flags and the time of the check in preferences, then returns the list
 * unchanged. Any error becomes an empty list, and the stored preferences are left untouched.
 */
package app.usecase

import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.constant.ServiceId
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.SubscriptionRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUserSubscriptionServiceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class GetSimpleSubscriptionUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * These three fields are fixed objects rather than constructor parameters, so only
     * firebaseParam can be swapped in.
     */
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl
    private val apiSubscriptionRepository: SubscriptionRepository = ApiUserSubscriptionServiceRepositoryImpl
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 利用中サービスの取得
     * @return サービスID一覧
     */
    fun getSubscriptionList(): Single<List<String>> {
        firebaseParam.setCallMethod("GetSimpleSubscriptionUseCase", "getUserSubscriptionList", 41)

        // The trace covers the API request and the preference writes done in map.
        return performanceMonitoring.monitorSingle("ユーザ加入コース取得") {
            // ユーザー加入のサービスの取得
            fetchUserSubscriptionList()
        }
    }

    /**
     * 利用中サービスの取得
     * @return サービスID一覧
     */
    private fun fetchUserSubscriptionList(): Single<List<String>> {
        return apiSubscriptionRepository.fetchUserSubscription(firebaseParam)
            .map {
                // 加入状態をプリファレンスに保持
                val isSubscription = it.contains(ServiceId.SERVICE_ID_SUBSCRIPTION.value)
                // Each flag is true only if its service ID appears in the list, so an empty list
                // writes false to both.
                val isMagazine = it.contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value)
                preferenceRepository.setPrefBoolean(
                    PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER,
                    isSubscription
                )
                preferenceRepository.setPrefBoolean(
                    PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER,
                    isMagazine
                )
                // This timestamp is written only when the API emits, because map does not run on
                // errors.
                preferenceRepository.setPrefLong(
                    LastSyncPreferenceKeys.PREF_NAME_SUBSCRIPTION_CHECK_TIME,
                    System.currentTimeMillis()
                )
                it
            }
            .onErrorReturn {
                // Callers cannot tell a failed request from a user with no subscriptions, since
                // both give an empty list.
                listOf()
            }
    }

    companion object
}
