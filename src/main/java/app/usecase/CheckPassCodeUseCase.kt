/*
 * Compares an entered pass code with a registered one by MD5 digest, and fetches the registered
 * pass code for the current session. fetchPassCode reads the session id from preferences and asks
 * the user-attribute source. It keeps the last non-empty result under PREF_NAME_PRIVATE_PSWD,
 * which is also its fallback when the request fails. Both methods run their work inside
 * performance traces.
 */
package app.usecase

import app.preference.PrefKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.UserAttributeSource
import app.util.Md5Utils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class CheckPassCodeUseCase internal constructor(
    private val userAttributeRepository: UserAttributeSource,
    private val preferenceRepository: PreferenceStore,
    private val mD5Converter: Md5Utils = Md5Utils(),
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun checkPassCode(input: String, current: String?): Boolean {
        performanceMonitoring.startTrace("CheckNowLoggedInUseCase#checkPassCode")
        // A 4-character value is hashed here, while any other value is taken as already hashed and
        // compared as is, so a current value of "1234" is compared as md5("1234").
        val registeredPasscode = if (current?.length == 4) {
            mD5Converter.md5(current)
        } else {
            current
        }
        // A null current never matches, whatever the input.
        val result = (registeredPasscode != null && mD5Converter.md5(input) == registeredPasscode)
        performanceMonitoring.stopTrace("CheckNowLoggedInUseCase#checkPassCode")
        return result
    }

    fun fetchPassCode(needLogWrite: Boolean = true): Single<String> {
        // メゾットコールをセットする
        firebaseParam.setCallMethod("CheckPassCodeUseCase", "fetchPassCode", 40)
        return performanceMonitoring.monitorSingle("CheckNowLoggedInUseCase#fetchPassCode") {
            // A missing session id is sent as an empty string.
            val sessionId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID).orEmpty()
            userAttributeRepository.fetchPassCode(sessionId, firebaseParam)
                // 取得失敗時は保存済みのパスコードを使う
                .onErrorResumeNext {
                    // Only when needLogWrite is true does a failed fetch fall back to the saved
                    // pass code, and it still fails if none is saved.
                    if (needLogWrite) {
                        preferenceRepository.getPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD)
                            ?.let { Single.just(it) } ?: Single.error(it)
                    } else {
                        Single.error(it)
                    }
                }
                // API取得または既存処理の場合の後処理
                .map {
                    // A non-empty result replaces the saved pass code, while an empty one returns
                    // the saved value, or an empty string if there is none.
                    if (it.isNotEmpty()) {
                        preferenceRepository.setPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD, it)
                        it
                    } else {
                        preferenceRepository.getPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD).orEmpty()
                    }
                }


        }
    }
}
