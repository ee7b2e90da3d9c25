/*
 * Declares terminal register and release calls, each keyed by cDevId and returning an RxJava
 * Single; every call takes a FirebaseEventParameterRepositoryImpl.
 */
package app.repository

import app.model.CoreApiResult
import app.model.RegistTerminalDrmid
import app.model.ReleaseTerminalDrmid
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface DrmTerminalRepository {

    /**
     * The get methods return typed Drmid models, while the set methods, including the overlap
     * release, return a CoreApiResult.
     */
    fun getRegistTerminalDrmid(cDevId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<RegistTerminalDrmid>
    fun setRegistTerminal(cDevId: String, firebaseParam: FirebaseEventParameterRepositoryImpl) : Single<CoreApiResult>
    fun getReleaseTerminalDrmid(cDevId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<ReleaseTerminalDrmid>
    fun setReleaseTerminal(cDevId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<CoreApiResult>
    fun setReleaseTerminalOverlapDrmid(cDevId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<CoreApiResult>
}
