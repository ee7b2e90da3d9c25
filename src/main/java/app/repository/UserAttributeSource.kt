package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.b_2
import jb.v_2

/**
 * Every call takes its own FirebaseEventParameterRepositoryImpl, so each fetch or update carries
 * the event parameters of the caller that triggered it.
 */
interface UserAttributeSource {

    fun fetchFavorite(firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<GetUserAttributeResponse.Favorites>
    fun fetchSafeSearchSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<Boolean>
    fun fetchReproSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<UserAttributeRepositoryImpl.ReproNotificationEnable>
    /**
     * Update calls return b_2 and no value. The Repro setting is keyed by coreToken, while the
     * pass code calls are keyed by sessionId.
     */
    fun updateReproNotificationSetting(coreToken: String, isOn: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): b_2
    fun updatePassCode(sessionId: String, passCode: String, firebaseParam: FirebaseEventParameterRepositoryImpl): b_2
    fun fetchPassCode(sessionId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<String>
}
