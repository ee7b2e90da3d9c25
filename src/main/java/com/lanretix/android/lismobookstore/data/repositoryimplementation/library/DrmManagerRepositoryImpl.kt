/*
 * Wraps the native DrmManager in a single process-wide object that serves as the DrmService. init
 * must run first to supply the Context and the file repository. initializeDrmManager then builds a
 * DrmConfig from app and external folders, a certificate copied from assets, a native library path
 * and a user-agent string, creates the manager and records drmInitStatus. Later calls (download,
 * authorize, deauthorize, licence and activation queries) all go through the shared drmManager,
 * each timed under a label by the performance tracer, and fall back to fixed values when the
 * manager is null. Nonzero DRM result codes are reported through the Firebase parameter object.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.model.BookItem
import app.repository.DrmService
import app.repository.PerformanceTracer
import app.repository.StorageFileManager
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.isConnected
import com.draratro.jp.DrmManager.DrmConfig
import com.draratro.jp.DrmManager.DrmListener
import com.draratro.jp.DrmManager.DrmManager
import com.draratro.jp.DrmManager.LicenseInfo
import io.reactivex.rxjava3.core.Single
import timber.log.Timber
import app.constant.ContentDirectory
import app.constant.DrmInitStatus
import java.io.File
import java.io.FileOutputStream

/**
 * The object keeps the Context passed to init in a static field, which is the lint warning
 * suppressed here.
 */
@SuppressLint("StaticFieldLeak")
object DrmManagerRepositoryImpl : DrmService {

    private const val CLASS_NAME = "DrmManagerRepositoryImpl"
    private const val TAG = "DrmRepositoryImpl"
    /**
     * The three %s are filled in order by getUserAgentString: version name, Build.PRODUCT,
     * Build.VERSION.RELEASE; version "1.2.0", product "foo" and release "13" give
     * "BP-Store1.2.0_foo_13".
     */
    private const val USER_AGENT = "BP-Store%s_%s_%s"
    private const val CERTIFICATE_FILENAME = "ebooks.connect.com.crt"
    /**
     * isPreInstall compares these against the end of the version name, so "1.0.0p" and "1.0.0s"
     * both count as pre-installed.
     */
    private const val PRE_INSTALL_SUFFIX = "p"
    private const val PRE_INSTALL_SO_OUT_SUFFIX = "s"
    /**
     * Stays NONE until initializeDrmManager runs, is PROCESSING while it runs, then becomes
     * SUCCESS or ERROR; isInitialized and getDrmInitStatus only read it.
     */
    private var drmInitStatus = DrmInitStatus.NONE

    /**
     * Cached once per initialization, so getDeviceId can answer without touching the manager; it
     * is null before the first init or when the manager is null.
     */
    private var drmDeviceId: String? = null
    /**
     * Repository for monitoring performance
     */
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * drmManager
     */
    internal var drmManager: DrmManager? = null

    /**
     * file Repository
     */
    private lateinit var fileRepository: StorageFileManager

    /**
     * context
     */
    internal lateinit var context: Context

    /**
     * progress
     */
    internal var progressPercent: Int = 0

    /**
     * Must be called before any other method, because context and fileRepository are lateinit and
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    fun init(context: Context) {
        this.context = context
        this.fileRepository = FileRepositoryImpl
    }

    /**
     * check connect network
     */
    private fun checkConnectNetwork(): Boolean {
        // Offline checks run before each DRM network call, so download and the authorize methods
        // can return code 3 without reaching the manager.
        return context.isConnected()
    }

    /**
     * initializeDrmManager
     */
    override fun initializeDrmManager(): Boolean {
        // Set first so that a status read while the config is being built sees PROCESSING; if a
        // step below throws, the exception propagates and the status is left at PROCESSING.
        drmInitStatus = DrmInitStatus.PROCESSING
        var config = DrmConfig()

        config.mStrHome =
            context.applicationInfo.dataDir + ContentDirectory.CONTENTFILE_STR_DIR.path
        // The document and work folders live under app-specific external storage, while the home
        // folder above sits under the internal data directory.
        config.mDocFolder = context.getExternalFilesDir(null)?.absolutePath +
                ContentDirectory.CONTENTFILE_LIBRARY_DIR.path
        config.mWorkFolder = context.getExternalFilesDir(null)?.absolutePath +
                ContentDirectory.CONTENTFILE_WORK_DIR.path
        config.mLibraryPath = getNativeLibPath(context)
        config.mApkPath = context.applicationInfo.sourceDir

        /*Create document folder*/
        val docFolder = config.mDocFolder
        // Both folders are created before the manager is constructed so that its config points at
        // paths that already exist.
        fileRepository.createFolderBeforeDownload(docFolder)

        val workFolder = config.mWorkFolder
        fileRepository.createFolderBeforeDownload(workFolder)

        val homeFolder = File(config.mStrHome)
        // mkdirs also creates missing parents; its Boolean result is ignored, so a folder that
        // already exists is fine.
        homeFolder.mkdirs()

        // The certificate is rewritten from assets on every initialization, including each
        // restartDrmManager call.
        config.mSslCertPath = setupCertFile(context).path
        config.mUserAgent = getUserAgentString(context)
        // Empty host and port strings are passed, so no proxy is configured.
        config.mProxyHost = ""
        config.mProxyPort = ""

        // setMonitor returns the value of its block, so the traced constructor result is assigned
        // directly to drmManager.
        drmManager = performanceMonitoringRepository.setMonitor(
            "DrmManager.constructor"
        ) {
            DrmManager(context, config)
        }

        drmDeviceId = performanceMonitoringRepository.setMonitor(
            "DrmManager.deviceId"
        ) {
            drmManager?.deviceId
        }

        // A null result (no manager) and false take the same else branch.
        drmInitStatus =
            when (
                performanceMonitoringRepository.setMonitor("DrmManager.isInitialized") {
                    drmManager?.isInitialized
                }
            ) {
                true -> {
                    DrmInitStatus.SUCCESS
                }

                else -> {
                    // Clearing the manager makes every later ?. call fall back to its default, and
                    // it lets getDrmManagerDeviceId trigger a restart.
                    drmManager = null
                    DrmInitStatus.ERROR
                }
            }

        return drmInitStatus == DrmInitStatus.SUCCESS
    }

    /**
     * get DrmInitStatus
     */
    override fun getDrmInitStatus(): DrmInitStatus {
        return drmInitStatus
    }

    /**
     * For pre-installed builds, the app's own nativeLibraryDir is used only if it holds
     * libDrmManagerCore.so; otherwise the fixed system paths are tried in order and the first one
     * holding the library wins, and "" is returned if none does. Other builds get nativeLibraryDir
     * without any check.
     */
    private fun getNativeLibPath(context: Context): String {
        if (isPreInstall(context)) {
            val nativeLibraryDir = context.applicationInfo.nativeLibraryDir
            if (nativeLibraryDir.isNotEmpty() &&
                File(nativeLibraryDir, "libDrmManagerCore.so").exists()
            ) {
                return nativeLibraryDir
            } else {
                val libPathList = listOf(
                    "/apex/com.android.runtime/lib/bionic",
                    "/oem/priv-app/com.lanretix.android.lismobookstore/lib/arm",
                    "/system/priv-app/GarraNo/lib/arm",
                    "/system/priv-app/LISMO_BookStore/lib/arm"
                )
                libPathList.forEach {
                    if (File(it, "libDrmManagerCore.so").exists()) {
                        return it
                    }
                }
                return ""
            }
        } else {
            return context.applicationInfo.nativeLibraryDir
        }
    }

    private fun getUserAgentString(context: Context): String =
        String.format(
            USER_AGENT,
            getVersionName(context),
            Build.PRODUCT,
            Build.VERSION.RELEASE,
        )

    /**
     * On Android 13 (TIRAMISU) and later the PackageInfoFlags overload is used; older releases use
     * the deprecated int-flag overload. Any failure yields "", which makes isPreInstall false and
     * leaves the version part of the user agent empty.
     */
    private fun getVersionName(context: Context): String = try {
        val packageName = context.packageName
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        }
        packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.tag(TAG).e("getVersionName $e")
        ""
    } catch (e: Exception) {
        Timber.tag(TAG).e("getVersionName $e")
        ""
    } catch (t: Throwable) {
        ""
    }

    /**
     * Pre-installed builds carry a version name ending with one of the pre-install suffixes
     */
    private fun isPreInstall(context: Context): Boolean {
        val versionName = getVersionName(context)
        return versionName.endsWith(PRE_INSTALL_SUFFIX) ||
                versionName.endsWith(PRE_INSTALL_SO_OUT_SUFFIX)
    }

    /**
     * mkdir creates only the single cert folder under the existing data directory. Any old
     * certificate file is deleted and the asset is copied in again, so the file always matches the
     * packaged asset; the caller only uses the returned file's path.
     */
    private fun setupCertFile(context: Context): File {
        (context.applicationInfo.dataDir + "/cert/")
            .apply {
                File(this).mkdir()
            }
            .let { path ->
                val file = File(path + CERTIFICATE_FILENAME)
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                context.assets.open(CERTIFICATE_FILENAME).use { input ->
                    FileOutputStream(file, false).use { output ->
                        input.copyTo(output)
                    }
                }
                return file
            }
    }

    /**
     * Returns the raw DRM code: 3 when offline (the manager is not called), -1 when the manager is
     * null, otherwise whatever DrmManager.download returns. Listener and async are passed straight
     * through, so progress reporting and threading follow the caller's choice.
     */
    @Throws(Exception::class)
    override fun download(
        mbbs: String?,
        content_path: String?,
        limitSize: Long,
        userData: String?,
        file_name: String?,
        listener: DrmListener?,
        async: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Int {
        // The call site is recorded before the offline check, so the Firebase parameter is set
        // even on the early return.
        firebaseParam.setCallMethod(
            CLASS_NAME,
            "download",
            278
        )
        if (!checkConnectNetwork()) {
            return 3
        }

        val resultCodeDrm = performanceMonitoringRepository.setMonitor(
            "DrmManager.download"
        ) {
            drmManager?.download(
                mbbs, content_path, limitSize, userData, file_name, listener, async
            ) ?: -1
        }

        // Only nonzero codes are reported (see sendErrorFirebaseSingle); for example, -1 from a
        // null manager is reported together with its parsed code.
        sendErrorFirebaseSingle(firebaseParam, resultCodeDrm, 1187840,
            ResultCodeRepositoryImpl.parseResultCodeFromDrm(resultCodeDrm))

        return resultCodeDrm
    }

    override fun getContentUpdateDate(mbbs: String): String {
        // Static call on DrmManager, so it works without an initialized manager instance.
        return DrmManager.getContentUpdateDate(mbbs)
    }

    /**
     * Unlike isActivated, this variant catches every Exception and Error, logs the last DRM error
     * and returns false, so callers never see a throw.
     */
    override fun getIsDrmActivatedResult(): Boolean {
        var isActivated = false
        try {
            isActivated = performanceMonitoringRepository.setMonitor(
                "DrmManager.constructor"
            ) {
                drmManager?.isActivated("0021") ?: false
            }
        } catch (e: Exception) {
            LogUtils.logMessage("DrmRepositoryImpl.DrmManager.isActivated throw exception. exception=$e")
            drmErrorLoggingProcess()

        } catch (e: Error) {
            LogUtils.logMessage("DrmRepositoryImpl.DrmManager.isActivated throw error. error=$e")
            drmErrorLoggingProcess()
        }

        return isActivated
    }

    /**
     * Offline, this returns an already-completed Single of (3, 3) and never calls the manager.
     * Otherwise the work is deferred until subscription and runs on the subscriber's thread, and
     * the Single emits (parsed result code, parsed errorNo). The Boolean false is passed in the
     * position that download uses for async.
     */
    override fun getDrmAuthorizeResult(
        mbbs: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<Int, Int>> {
        firebaseParam.setCallMethod(
            CLASS_NAME,
            "getDrmAuthorizeResult",
            348
        )
        if (!checkConnectNetwork()) {
            return Single.just(
                Pair(
                    3,
                    3
                )
            )
        }
        // errorNo and progressPercent are written from the listener callbacks and read after
        // authorize returns.
        return Single.create { emitter ->
            var errorNo = 0
            LogUtils.logMessage("$CLASS_NAME#getDrmAuthorizeResult start")
            var resultCodeDrm = 0
            try {
                // progressPercent is a shared field, also reset by deAuthorize; it is cleared here
                // so this call's progress starts from 0.
                progressPercent = 0
                resultCodeDrm = performanceMonitoringRepository.setMonitor(
                    "DrmManager.authorize"
                ) {
                    drmManager?.authorize(
                        mbbs,
                        object : DrmListener {
                            override fun onProgress(
                                operation: Int,
                                status: Int,
                                param: Int,
                                userData: String,
                                optionData: String
                            ): Int {
                                // Status 3 records param as the error number and returns 2 to the
                                // manager. Any other status only raises progressPercent, never
                                // lowers it, so reports of 40 and then 30 leave it at 40, and 0 is
                                // returned.
                                return if (status == 3) {
                                    errorNo = param
                                    val msg = "Drm error: errorNo=$param"
                                    LogUtils.logMessage(msg)
                                    LogUtils.logMessage(
                                        "DrmManager.getLastError : ${DrmManager.getLastError()}"
                                    )
                                    2
                                } else {
                                    if (progressPercent < param) progressPercent = param
                                    0
                                }
                            }

                            override fun onPreExecute() {}
                            override fun onPostExecute(result: Int) {}
                        },
                        false
                    ) ?: 10
                }

                val resultCode =
                    ResultCodeRepositoryImpl.parseResultCodeFromDrm(resultCodeDrm)
                val errorNoRet = ResultCodeRepositoryImpl.parseResultCodeFromDrm(errorNo)
                LogUtils.logMessage(
                    "$CLASS_NAME#getDrmAuthorizeResult end resultCode = $resultCodeDrm, errorNo = $errorNo"
                )
                // Success is emitted before the Firebase error report is sent.
                emitter.onSuccess(Pair(resultCode, errorNoRet))

                sendErrorFirebaseSingle(firebaseParam, resultCodeDrm, 1183744,
                    resultCode)

            } catch (e: Exception) {
                LogUtils.logMessage("DrmRepositoryImpl.DrmManager.authorize throw exception. exception=$e")
                drmErrorLoggingProcess()

                emitter.onError(e)

            } catch (e: Error) {
                LogUtils.logMessage("DrmRepositoryImpl.DrmManager.authorize throw error. error=$e")
                drmErrorLoggingProcess()

                emitter.onError(e)
            }
        }
    }

    /**
     * Mirrors getDrmAuthorizeResult step for step, with deAuthorize, the same (3, 3) offline
     * result, the same status-3 listener rule and 10 for a null manager; only the traced label and
     * the screen id passed to the error report differ.
     */
    override fun getDrmDeAuthorizeResult(
        mbbs: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<Int, Int>> {
        firebaseParam.setCallMethod(
            CLASS_NAME,
            "getDrmDeAuthorizeResult",
            452
        )
        if (!checkConnectNetwork()) {
            return Single.just(
                Pair(
                    3,
                    3
                )
            )
        }
        return Single.create { emitter ->
            var errorNo = 0
            LogUtils.logMessage("$CLASS_NAME#getDrmAuthorizeResult start")
            var resultCodeDrm = 0
            try {
                // Resets the progress shared with authorize before this operation's callbacks
                // start raising it.
                progressPercent = 0
                resultCodeDrm = performanceMonitoringRepository.setMonitor(
                    "DrmManager.deAuthorize"
                ) {
                    drmManager?.deAuthorize(mbbs, object : DrmListener {
                        override fun onProgress(
                            operation: Int,
                            status: Int,
                            param: Int,
                            userData: String,
                            optionData: String
                        ): Int {
                            return if (status == 3) {
                                errorNo = param
                                val msg = "Drm error: errorNo=$param"
                                LogUtils.logMessage(msg)
                                LogUtils.logMessage(
                                    "DrmManager.getLastError : ${DrmManager.getLastError()}"
                                )
                                2
                            } else {
                                if (progressPercent < param) progressPercent = param
                                0
                            }
                        }

                        override fun onPreExecute() {}
                        override fun onPostExecute(result: Int) {}
                    }, false) ?: 10
                }

                val resultCode =
                    ResultCodeRepositoryImpl.parseResultCodeFromDrm(resultCodeDrm)
                val errorNoRet = ResultCodeRepositoryImpl.parseResultCodeFromDrm(errorNo)
                LogUtils.logMessage(
                    "$CLASS_NAME#getDrmAuthorizeResult end resultCode = $resultCodeDrm, errorNo = $errorNo"
                )

                emitter.onSuccess(Pair(resultCode, errorNoRet))

                sendErrorFirebaseSingle(firebaseParam, resultCodeDrm, 1179648,
                    resultCode)

            } catch (e: Exception) {
                LogUtils.logMessage("DrmRepositoryImpl.DrmManager.deAuthorize throw exception. exception=$e")
                drmErrorLoggingProcess()
                emitter.onError(e)
            } catch (e: Error) {
                LogUtils.logMessage("DrmRepositoryImpl.DrmManager.deAuthorize throw error. error=$e")
                drmErrorLoggingProcess()
                emitter.onError(e)
            }
        }
    }

    /**
     * Sends nothing when resultCodeDrm is 0. Otherwise it reports the raw code, the given screen
     * id and the parsed code as a string, with the remaining event fields left empty or null.
     */
    private fun sendErrorFirebaseSingle(firebaseParam: FirebaseEventParameterRepositoryImpl,
                                        resultCodeDrm: Int,
                                        fromScreenId: Int,
                                        resultCode: Int) {
        if (resultCodeDrm != 0) {
            firebaseParam.sendErrorEventForApi(context,
                resultCodeDrm,
                fromScreenId,
                resultCode.toString(),
                "",
                "",
                "",
                null,
                null
            )
        }
    }

    /**
     * getLastError can itself throw when the native side is not usable, so both Error and
     * Exception are caught here, keeping this logging from escaping the callers' catch blocks.
     */
    private fun drmErrorLoggingProcess() {
        try {
            LogUtils.logMessage("DrmRepositoryImpl.DrmManager.getLastError=${DrmManager.getLastError()}")
        } catch (e: Error) {
            LogUtils.logMessage("DrmRepositoryImpl.DrmManager is not initialized? error=$e")
        } catch (e: Exception) {
            LogUtils.logMessage("DrmRepositoryImpl.DrmManager is not initialized? exception=$e")
        }
    }

    @Throws(Exception::class)
    override fun isActivated(): Boolean {
        return performanceMonitoringRepository.setMonitor(
            "DrmManager.isActivated"
        ) {
            LogUtils.logMessage("$CLASS_NAME#isActivated start")
            val isActivated = drmManager?.isActivated("0021") ?: false
            LogUtils.logMessage("$CLASS_NAME#isActivated end isActivated = $isActivated")
            isActivated
        }
    }

    /**
     * Whether DRM is initialized successfully
     */
    override fun isInitialized(): Boolean {
        return drmInitStatus == DrmInitStatus.SUCCESS
    }

    /**
     * Shuts down any existing manager, then runs the full initialization again, which rewrites the
     * certificate, recreates the folders and replaces drmManager, drmDeviceId and drmInitStatus.
     * The Boolean result is discarded, so callers should check isInitialized afterwards.
     */
    override fun restartDrmManager() {
        performanceMonitoringRepository.setMonitor(
            "DrmManager.shutdown"
        ) {
            drmManager?.shutdown()
        }
        initializeDrmManager()
    }

    override fun getLicenseInfo(file_path: String): Array<LicenseInfo>? {
        return performanceMonitoringRepository.setMonitor(
            "DrmManager.getLicenseInfo"
        ) {
            // Returns null when the manager is null; otherwise it returns whatever the native call
            // returns for that file.
            drmManager?.getLicenseInfo(file_path)
        }
    }

    /**
     * get error
     */
    override fun getLastError(): String {
        return DrmManager.getLastError()
    }

    /**
     * Returns the value cached by the last initializeDrmManager run, without calling the manager.
     */
    override fun getDeviceId(): String? =
        drmDeviceId

    /**
     * If the manager is missing, it is rebuilt first. If the rebuild also fails, the manager stays
     * null and "" is returned.
     */
    override fun getDrmManagerDeviceId(): String {
        if(drmManager == null) {
            restartDrmManager()
        }

        return performanceMonitoringRepository.setMonitor(
            "DrmManager.constructor"
        ) {
            drmManager?.deviceId ?: ""
        }
    }

    override fun getLicenseList(item: BookItem): List<Entities.LicenseEntity> {
        // The stored item path may be symbolic, so it is resolved to a real path before being
        // handed to the native licence lookup.
        val filePath = fileRepository.convertSymbolicPathToActualPath(item.filePath)

        val licenses = performanceMonitoringRepository.setMonitor(
            "DrmManager.getLicenseInfo"
        ) {
            drmManager?.getLicenseInfo(filePath)
        }

        val licenseList = mutableListOf<Entities.LicenseEntity>()
        // One entity is created per LicenseInfo. A null manager, or a null result from the lookup,
        // gives an empty list instead of null.
        licenses?.forEach { info ->
            licenseList.add(
                createLicenseEntity(
                    info = info,
                    item = item,
                )
            )
        }

        return licenseList
    }

    /**
     * Only the first two elements of each date array are used, and missing elements become null.
     * The licence row belongs to the item (its item id, stored as an Int).
     */
    private fun createLicenseEntity(info: LicenseInfo, item: BookItem): Entities.LicenseEntity = Entities.LicenseEntity(
        null,
        item.itemId.value.toInt(),
        info.mContentID,
        info.mServiceID,
        info.mStartDate?.getOrNull(0),
        info.mStartDate?.getOrNull(1),
        info.mEndDate?.getOrNull(0),
        info.mEndDate?.getOrNull(1)
    )
}
