/*
 * Declares getDownloadContentsSrvcDrmid without a coreToken and with a Boolean sample choice, and
 * forceLocalDeAuthorize, which takes an Android Context and returns a Completable that signals
 * only completion or error.
 */
package app.repository

import android.content.Context
import com.lanretix.android.lismobookstore.data.apiservice.response.GetDownloadContentsSrvcDrmidResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface DrmLicenseApi {
    fun getDownloadContentsSrvcDrmid(
        aid: String,
        deviceId: String,
        isSample: Boolean,
        shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetDownloadContentsSrvcDrmidResponse>

    fun forceLocalDeAuthorize(
        context: Context,
        isStopDownload: Boolean,
        shouldReInitializing: Boolean
    ): Completable
}
