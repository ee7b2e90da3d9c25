package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.b_2
import jb.v_2

interface SafeSearchApi {
    /**
     * Reading returns the user attribute response, and writing sends the setting as an attribute
     * string.
     */
    fun fetchSafeSearchSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<GetUserAttributeResponse>
    fun postSafeSearchSetting(userAttribute: String, firebaseParam: FirebaseEventParameterRepositoryImpl): b_2
}
