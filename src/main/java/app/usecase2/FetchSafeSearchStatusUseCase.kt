/*
 * Keeps the stored safe-search preference in line with the user attribute service.
 * fetchSafeSearchStatus removes the stored value for logged-out users; otherwise it fetches and
 * stores the value and ignores failures. fetchSafeSearchStatusEnable fetches and stores without a
 * login check, and it passes both the value and any error on to the caller. Both tag the shared
 * event parameter object with their caller before calling the service.
 */
package app.usecase2

import app.preference.PreferenceKeys
import app.repository.LoginStateStore
import app.repository.PreferenceStore
import app.repository.UserAttributeSource
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * SafeSearchステータスを取得して保持するユースケースクラス
 */
class FetchSafeSearchStatusUseCase(
    private val userAttributeRepository: UserAttributeSource,
    private val preferenceRepository: PreferenceStore,
    private val loginRepository: LoginStateStore,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {
    /**
     * SafeSearchステータスを取得して保持
     */
    fun fetchSafeSearchStatus(): Completable {
        firebaseParam.setCallMethod(
            CLASS_NAME_USE_CASE,
            METHOD_NAME_FETCH_SAFE_SEARCH_STATUS,
            34,
        )
        // 未ログインの場合は保存済みのセーフサーチ設定を削除して完了する
        if (loginRepository.isLoggedIn().not()) {
            // The removal happens at call time rather than on subscription, and no fetch is made.
            preferenceRepository.removePref(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
            return Completable.complete()
        }
        LogUtils.logMessage(FETCH_SAFE_SEARCH_STATUS_MESSAGE)
        // A failed fetch still completes normally and leaves the previously stored value
        // unchanged.
        return userAttributeRepository.fetchSafeSearchSetting(firebaseParam).flatMapCompletable { safeSearchEnabled ->
            preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED, safeSearchEnabled)
            Completable.complete()
        }.onErrorComplete()
    }

    /**
     * SafeSearchステータスを取得して保持
     * 成功した場合はセーフサーチ設定を、エラーの場合はエラーを返す
     */
    fun fetchSafeSearchStatusEnable(): Single<Boolean> {
        firebaseParam.setCallMethod(
            CLASS_NAME_USE_CASE,
            METHOD_NAME_FETCH_SAFE_SEARCH_STATUS_ENABLE,
            61,
        )
        // Unlike fetchSafeSearchStatus, errors reach the subscriber, and nothing is stored when
        // the fetch fails.
        return userAttributeRepository.fetchSafeSearchSetting(firebaseParam).flatMap { safeSearchEnabled ->
            preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED, safeSearchEnabled)
            // 成功した場合はセーフサーチの値を返す
            Single.just(safeSearchEnabled)
        }
    }

    companion object {
        private const val CLASS_NAME_USE_CASE = "FetchSafeSearchStatusUseCase"
        private const val METHOD_NAME_FETCH_SAFE_SEARCH_STATUS = "fetchSafeSearchStatus"
        private const val METHOD_NAME_FETCH_SAFE_SEARCH_STATUS_ENABLE = "fetchSafeSearchStatusEnable"
        private const val FETCH_SAFE_SEARCH_STATUS_MESSAGE = "FetchSafeSearchStatusUseCase#fetchSafeSearchStatus()"
    }
}
