/*
 * Declares posting a device log, which needs a Context and a device id, and reading back the last
 * API code. Both return Single<Int>.
 */
package app.repository

import android.content.Context
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface DeviceLogRepository {

    fun postDeviceLog(
        context: Context,
        deviceId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Int>

    fun getLastApiCode(): Single<Int>

}
