/*
 * Uploads device logs: it logs device details, writes a database dump, zips the log files, and
 * sends the zip to the server with the current sessionId. If that upload returns a nonzero result,
 * it sends the zip once more without a session. It then deletes either the logs or the zips and
 * emits the result code. The maintenance message and last API code are kept in object-level state,
 * so they reflect the most recent call. init must run before postDeviceLog so that the
 * repositories it uses are set.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import java.io.File
import io.reactivex.rxjava3.core.Single
import app.preference.PrefIntKey as AuthRetryPrefKeys
import app.preference.PrefKeys
import app.repository.DbDumpWriter
import app.repository.DeviceLogRepository
import app.repository.PreferenceRepository
import app.repository.StorageFileManager
import app.util.LogUtils

object ApiSendLogRepositoryImpl : BaseApiRepository(), DeviceLogRepository {

    const val CREATE_LOG_ZIP_ERROR = "createLogZipFile ERROR"

    /**
     * These stay null until init runs. Without dbDumpRepository, the whole chain in postDeviceLog
     * is null and it returns the A190 error.
     */
    private var dbDumpRepository: DbDumpWriter? = null
    private var preferenceRepository: PreferenceRepository? = null
    private var fileRepository: StorageFileManager? = null
    private var resultCodeRepository: ResultCodeRepositoryImpl? = null
    /**
     * Each upload response overwrites this, so after a retry it holds the retry's message.
     */
    var mMainteMessage: String? = null

    var mLastApiCode = 0

    fun init(
        dbDumpRepository: DbDumpWriter, preferenceRepository: PreferenceRepository,
        fileRepository: StorageFileManager, resultCodeRepository: ResultCodeRepositoryImpl
    ) {
        this.dbDumpRepository = dbDumpRepository
        this.preferenceRepository = preferenceRepository
        this.fileRepository = fileRepository
        this.resultCodeRepository = resultCodeRepository
    }

    override fun postDeviceLog(
        context: Context,
        deviceId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Int> {
        LogUtils.logMessage("ApiSendLogRepositoryImpl.sendDeviceLog start")
        // Resetting here stops getLastApiCode from reporting a value left over from an earlier
        // call.
        mLastApiCode = 0 // クリア
        // *** debug info **********************************
        LogUtils.logMessage("AppVersion : " + preferenceRepository?.getPrefString(
            PrefKeys.PREF_NAME_APP_VERSION_NAME))
        LogUtils.logMessage("AndroidOS : " + Build.VERSION.RELEASE)
        LogUtils.logMessage("SDK : " + Build.VERSION.SDK_INT)
        LogUtils.logMessage("ID : " + Build.ID)
        LogUtils.logMessage("INCREMENTAL : " + Build.VERSION.INCREMENTAL)
        // A missing screen-off timeout setting is only logged, so the upload still goes ahead.
        try {
            LogUtils.logMessage("SleepTimer : " + Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT))
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.logMessage("SleepTimer : error!")
            e.printStackTrace()
        }
        LogUtils.logMessage("e30dRetryCount : " +
                (preferenceRepository?.getPrefInt(AuthRetryPrefKeys.PREF_NAME_RETRY_COUNT_AUTHORIZE_E30d)
                    ?: 0))
        // *** debug info **********************************
        var file: File? = null
        // andThen subscribes to the zip Single only after the dump completes, so the zip includes
        // the fresh dump.
        return dbDumpRepository?.createDbDump(context)?.andThen(
            fileRepository?.createLogZipFile(
                deviceId
            ) ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A190))
        )?.flatMap { file1 ->
            file = file1
            getApi()?.setDeviceLog(sessionId, file1, firebaseParam) ?: Single.error(
                ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A190)
            )
        }?.flatMap { response ->
            mMainteMessage = response.getMainteMessage()
            // Copying the var into a val lets the null check smart-cast it for the retry call.
            val f = file
            // Retry once without a session when the first upload with a session failed (an empty
            // token sends no coreToken part)
            return@flatMap if ((response.resultCode != 0) && (sessionId.isNotEmpty()) && (f != null)) {
                // An empty session string goes out with the same file. The retry's result code and
                // maintenance message replace those of the first attempt.
                getApi()?.setDeviceLog("", f, firebaseParam)?.map {
                    mMainteMessage = it.getMainteMessage()
                    it.resultCode
                } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A190))
            } else {
                Single.just(response.resultCode)
            }
        }?.map {
            mLastApiCode = if (resultCodeRepository != null) ResultCodeRepositoryImpl.CORE_APICODE_A190 else -1
            if (it == (if (resultCodeRepository != null) 0 else null)) {
                LogUtils.logMessage("deleteAllLogFiles")
                fileRepository?.deleteAllLogFiles()
            } else {
                LogUtils.logMessage("deleteAllZipFiles")
                fileRepository?.deleteAllLogZipFiles()
            }
            LogUtils.logMessage("ApiSendLogRepositoryImpl.sendDeviceLog end")
            // The result code, whether from the first upload or the retry, is passed on unchanged
            // to the subscriber.
            return@map it
        }?.onErrorResumeNext {
            // Dump and zip failures are recognised only by their message text. They turn into a
            // successful Single of 1282 instead of an error.
            if (it.message == "createDbDump ERROR" || it.message == CREATE_LOG_ZIP_ERROR) {
                return@onErrorResumeNext Single.just(1282)

            } else {
                // Any other failure is wrapped with the A190 code and keeps the original throwable
                // as its cause.
                return@onErrorResumeNext Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A190, it))
            }
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A190))
    }

    override fun getLastApiCode(): Single<Int> {
        // Single.just captures the value at the moment of the call, not when the Single is
        // subscribed.
        return Single.just(mLastApiCode)
    }

}
