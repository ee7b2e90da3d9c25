/*
 * Sends the safe search setting to the server as the string 1 or 0. Once that call completes, it
 * stores the same boolean in preferences under PREF_KEY_SAFE_SEARCH_ENABLED, all inside one
 * performance trace. Every collaborator except the Firebase parameter object is a fixed object
 * assigned at construction, not a constructor parameter.
 */
package app.usecase

import app.preference.PreferenceKeys
import app.repository.NetworkStatus
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.SafeSearchApi
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUserAttributeUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable

class UpdateSafeSearchUseCase(
    firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl = firebaseParam

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    private val userAttributeUpdateRepository: SafeSearchApi =
        ApiUserAttributeUpdateRepositoryImpl

    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl
    private val networkRepository: NetworkStatus = NetworkRepositoryImpl

    /**
     * セーフサーチ設定をサーバーへ送信し、完了後に端末へ保存する
     */
    fun updateSafeSearch(isSafeSearchMode: Boolean): Completable {
        // Both the call-method label and the trace name use postServer, not the method name
        // updateSafeSearch.
        firebaseEventParameterRepository.setCallMethod("UpdateSafeSearchUseCase", "postServer", 41)
        return performanceMonitoringRepository.monitorCompletable(
            "UpdateSafeSearchUseCase#postServer"
        ) {
            val isSafeSearch: String = if (isSafeSearchMode) "1" else "0"
            // The preference is written only in doOnComplete, after the server call succeeds. On
            // error the stored setting keeps its old value, so the device never records a setting
            // the server rejected.
            userAttributeUpdateRepository.postSafeSearchSetting(isSafeSearch, firebaseEventParameterRepository)
                .doOnComplete { preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED, isSafeSearchMode) }
        }
    }

    companion object {
    }
}
