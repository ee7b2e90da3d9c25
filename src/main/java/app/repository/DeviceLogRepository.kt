package app.repository

import android.content.Context
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

interface DeviceLogRepository {

    /**
     * Needs a Context and a device id. The result is an Int, the same type that getLastApiCode
     * returns.
     */
    fun postDeviceLog(
        context: Context,
        deviceId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<Int>

    fun getLastApiCode(): v_2<Int>

}
