/*
 * Fetches and updates user attribute settings through RxJava. The three fetches take only a
 * FirebaseEventParameterRepositoryImpl and return Singles of the favorites, the safe search flag
 * and the Repro notification setting. The pass code can be both written and read.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface UserAttributeSource {

    fun fetchFavorite(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUserAttributeResponse.Favorites>
    fun fetchSafeSearchSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<Boolean>
    fun fetchReproSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<UserAttributeRepositoryImpl.ReproNotificationEnable>
    /**
     * Update calls return Completable and no value. The Repro setting is keyed by coreToken, while the
     * pass code calls are keyed by sessionId.
     */
    fun updateReproNotificationSetting(coreToken: String, isOn: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable
    fun updatePassCode(sessionId: String, passCode: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable
    /**
     * Returns the stored pass code for the session as a Single String, so a failure arrives as an
     * error signal.
     */
    fun fetchPassCode(sessionId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String>
}
