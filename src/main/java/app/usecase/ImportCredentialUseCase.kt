/*
 * The code performs a one-time credential import guarded by a boolean preference, and once that
 * flag is set, every later call just returns a plain result from the auth service. On a first run
 * it checks, in order, for a refresh token, then for a recorded login, and then reads a stored
 * secure token on the io scheduler. The refresh-token, not-logged-in, token-read and
 * token-read-error paths all set the flag, so the import is not retried after them. When a login
 * is recorded but the token comes back null or empty, the code logs out through the presenter. It
 * then reports an error-token result or an error, depending on whether the logout succeeded.
 */
package app.usecase

import android.app.Activity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import app.login.LogoutPresenter
import app.preference.PreferenceKeys as BooleanPrefKey
import app.preference.PrefIntKey as IntPrefKey
import app.preference.PrefKeys as StringPrefKey
import app.repository.AuoneTokenKey
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.AuthService
import usecase.LoginUseCase
import app.util.LogUtils

/**
 * ログイン済みユーザーのクレデンシャルをインポートする (1回だけ実行)
 *
 * import処理のポイント:
 *  - import済みフラグで初回実行を制御
 *  - トークンが空の場合はログアウトを試み、ログアウト成功ならエラー結果で処理を終了する
 *
 * @property loginUseCase ログインユースケース
 * @property preferenceRepository プリファレンスリポジトリ
 * @property authenticationServiceRepository Auth Repository
 * @property logoutPresenter ログアウトプレゼンター
 * @property firebaseParam Firebase イベントパラメータ
 */
class ImportCredentialUseCase(
    private val loginUseCase: LoginUseCase,
    private val preferenceRepository: PreferenceStore,
    private val authenticationServiceRepository: AuthService,
    private val logoutPresenter: LogoutPresenter,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    /**
     * The tracer is the PerformanceMonitoringRepositoryImpl object itself, shared by every
     * instance rather than injected.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 指定されたActivityに対してログアウト処理を行う
     *
     * @param activity Activity
     * @return ログアウト成功なら true / 失敗なら false
     */
    private fun logout(activity: Activity): Single<Boolean> {
        // Passes false to logoutForActivity. The result is true only when the logout result reports
        // isSuccess.
        return logoutPresenter.logoutForActivity(activity, false)
            .map { LogoutSuccessMapper(it) }
    }

    /**
     * クレデンシャルをインポートする
     *
     * @param activity Activity
     * @return インポート結果
     */
    fun importCredential(activity: Activity): Single<AuthService.AuthResult> {
        // The Firebase parameters are tagged with this class and method before the traced work
        // starts.
        firebaseParam.setCallMethod(TAG, "importCredential", 42)
        return performanceMonitoring.monitorSingle("ImportCredentialUseCase#importCredential") {
            // Single.create lets the synchronous checks and the later asynchronous token read
            // share one emitter, and each branch returns right after emitting, so only one result
            // is delivered.
            Single.create { emitter: SingleEmitter<AuthService.AuthResult> ->
                val imported = preferenceRepository.getPrefBoolean(BooleanPrefKey.PREF_KEY_IMPORTED_CREDENTIAL)
                LogUtils.logMessage("imported=$imported")
                if (imported) {
                    emitter.onSuccess(authenticationServiceRepository.createResult())
                    return@create
                }
                // blockingGet holds the subscribing thread until the refresh-token check finishes.
                val tokenExistsResult = authenticationServiceRepository.refreshTokenExists(
                    firebaseParam
                ).blockingGet()
                LogUtils.logMessage("tokenExistsResult=$tokenExistsResult")
                // With a refresh token present, the import counts as done and the default birthday
                // and age are written without reading the secure token.
                if (tokenExistsResult.isRefreshToken) {
                    preferenceRepository.setPrefBoolean(BooleanPrefKey.PREF_KEY_IMPORTED_CREDENTIAL, true)
                    setDefaultBirthdayAndAge()
                    emitter.onSuccess(authenticationServiceRepository.createResult())
                    return@create
                }
                val logged = loginUseCase.getIsLogin()
                LogUtils.logMessage("isLogin=$logged")
                // Without a recorded login there is nothing to import, so the flag is set but no
                // defaults are written.
                if (!logged) {
                    preferenceRepository.setPrefBoolean(BooleanPrefKey.PREF_KEY_IMPORTED_CREDENTIAL, true)
                    emitter.onSuccess(authenticationServiceRepository.createResult())
                    return@create
                }
                // This point is reached only when a login is recorded but no refresh token exists.
                val disposable = authenticationServiceRepository.getSecureString(
                    AuoneTokenKey.AUONE_TOKEN, firebaseParam
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                // Handing the subscription to the emitter means that disposing the returned Single
                // also cancels the token read.
                emitter.setDisposable(disposable.subscribe({
                    try {
                        LogUtils.logMessage("import result=${it.code}, msg=${it.message}")
                        val token = it.token
                        if (token.isNullOrEmpty()) {
                            LogUtils.logMessage("token is null or empty")
                            // The flag is set before logging out, so a failed logout still does
                            // not make the import run again.
                            preferenceRepository.setPrefBoolean(BooleanPrefKey.PREF_KEY_IMPORTED_CREDENTIAL, true)
                            preferenceRepository.removePref(BooleanPrefKey.PREF_NAME_AUTO_SYNC_CONFIRMED)
                            // 端末にはログインの記録はあるが、トークンが取得できなかった場合はログアウト処理
                            val isLogoutSuccess = logout(activity).blockingGet()
                            if (isLogoutSuccess) {
                                LogUtils.logMessage("logout success")
                                // A successful logout is still delivered through onSuccess, as an
                                // error-token result with code 2448, so callers must inspect the
                                // result rather than wait for onError.
                                emitter.onSuccess(authenticationServiceRepository.createErrorTokenResult(2448, "token is null or empty"))
                            } else {
                                LogUtils.logMessage("logout failed $it")
                                // The error carries the token result's message, not any message
                                // from the logout.
                                emitter.onError(Throwable(it.message))
                            }
                            return@subscribe
                        }
                        preferenceRepository.setPrefBoolean(BooleanPrefKey.PREF_KEY_IMPORTED_CREDENTIAL, true)
                        setDefaultBirthdayAndAge()
                        emitter.onSuccess(it)
                    } catch (t: Throwable) {
                        emitter.onError(t)
                    }
                }, {
                    // A failed token read is logged as a crash and still marks the import done, so
                    // it is not retried.
                    LogUtils.logCrash(it)
                    preferenceRepository.setPrefBoolean(BooleanPrefKey.PREF_KEY_IMPORTED_CREDENTIAL, true)
                    emitter.onError(it)
                }))
            }
        }
    }

    /**
     * This is called only on the refresh-token path and the non-empty-token path, and it always
     * writes the same fixed birthday and age.
     */
    private fun setDefaultBirthdayAndAge() {
        preferenceRepository.setPrefString(StringPrefKey.PREF_NAME_CORE_TOKEN_BIRTHDAY, "1990-01-01")
        preferenceRepository.setPrefInt(IntPrefKey.PREF_NAME_CORE_TOKEN_AGE,17)
    }

    companion object {
        private const val TAG = "ImportCredentialUseCase"
    }

    /**
     * The mapper is a singleton function object that logout passes straight to map.
     */
    private object LogoutSuccessMapper : (LogoutUseCase.Result) -> Boolean {
        override fun invoke(result: LogoutUseCase.Result): Boolean {
            // Maps a logout result to its isSuccess value, which is what logout emits.
            return result.isSuccess()
        }
    }

}
