/*
 * Changes the user's pass code on the server and can also keep it on the device. postPassCode
 * first normalises the code, then reads the stored session id and sends both with the analytics
 * parameter repository. Only after that completes does it write the same value to preferences, and
 * only when savePref is true. The whole chain runs inside a trace opened by monitorCompletable.
 */
package app.usecase

import app.preference.PrefKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.UserAttributeSource
import app.util.Md5Utils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable

class UpdatePassCodeUseCase internal constructor(
    private val userAttributeRepository: UserAttributeSource,
    private val preferenceRepository: PreferenceStore,
    private val md5Converter: Md5Utils = Md5Utils(),
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitoring: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * savePref defaults to true. Passing false still sends the update but skips the local write.
     */
    fun postPassCode(passCode: String, savePref: Boolean = true)
            : Completable {

        return performanceMonitoring.monitorCompletable("UpdatePassCodeUseCase#postPassCode") {
            // A four-digit pass code is stored as its MD5 hash; anything else is passed through as is
            val password = when (passCode.length) {
                // The check counts characters, not digits, so "abcd" is hashed as well, while
                // "123" or "12345" are sent and stored unchanged.
                4 -> md5Converter.md5(passCode)
                else -> passCode
            }
            // A missing session id becomes an empty string, and the update is sent anyway.
            val session = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID) ?: ""
            // Because of andThen, the write only runs after the update completes. If the update
            // fails, the create block is never subscribed to and the stored value stays as it was.
            return@monitorCompletable userAttributeRepository.updatePassCode(
                session,
                password,
                firebaseEventParameterRepository
            ).andThen(
                Completable.create {
                    if (savePref) {
                        // This stores the same value that was sent, so a four-character code is
                        // kept as its hash, never as the raw input.
                        preferenceRepository.setPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD, password)
                    }
                    it.onComplete()
                }
            )
        }
    }
}
