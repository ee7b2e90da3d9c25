package app.repository

import android.content.Context
import com.lanretix.android.lismobookstore.data.apiservice.response.GetDownloadContentsSrvcDrmidResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.b_2
import jb.v_2

interface DrmLicenseApi {
    /**
     * Takes no coreToken, and a Boolean isSample where BookStoreApi uses SampleFlag.
     */
    fun getDownloadContentsSrvcDrmid(
        aid: String,
        deviceId: String,
        isSample: Boolean,
        shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<GetDownloadContentsSrvcDrmidResponse>

    /**
     * Takes a Context and no firebaseParam.
     */
    fun forceLocalDeAuthorize(
        context: Context,
        isStopDownload: Boolean,
        shouldReInitializing: Boolean
    ): b_2
}
