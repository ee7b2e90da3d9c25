/*
 * Stands in for the DRM SDK by answering each DrmService call from a text file under the app's
 * "stubDrm" files directory, one file per DrmManagerMethod entry. init must run first: it keeps
 * the context, creates the directory and seeds each file with that entry's successResult. Each
 * query goes through readDrmFile and then turns the text into return codes, booleans or strings,
 * falling back to the success value when the content cannot be parsed. The init status lives only
 * in memory and changes only when initializeDrmManager runs.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import app.model.BookItem
import app.repository.DrmService
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.draratro.jp.DrmManager.DrmListener
import com.draratro.jp.DrmManager.LicenseInfo
import io.reactivex.rxjava3.core.Single
import app.constant.DrmInitStatus
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * The object keeps a Context in a static field, which is the case this lint check reports.
 */
@SuppressLint("StaticFieldLeak")
object StubDrmManagerRepositoryImpl : DrmService {
    /**
     * Must be set by init. Before that, readDrmFile catches the uninitialized-property exception
     * inside its try and returns an empty string.
     */
    private lateinit var context: Context
    /**
     * Stays NONE until initializeDrmManager sets it to SUCCESS or ERROR.
     */
    private var drmInitStatus : DrmInitStatus = DrmInitStatus.NONE

    private const val STUB_DRM_PATH = "stubDrm"

    // stub file保存用ディレクトリ設定・生成
    fun init(context: Context) {
        this.context = context

        // ファイル出力先ディレクトリ生成
        val filesDir = File(context.filesDir, STUB_DRM_PATH)
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }

        // stub file生成
        for (enumDrmManagerMethod in DrmManagerMethod.values()) {
            val drmFile = getStubFile(enumDrmManagerMethod)
            // The result of createFile is ignored, so a file that fails to be created just reads
            // as empty later.
            createFile(drmFile, enumDrmManagerMethod.successResult)
        }
    }

    // ファイル保存 (既存ファイルは上書きしない)
    private fun createFile(file: File, str: String): Boolean {
        try {
            // Existing files are left alone, so content edited by hand survives later init calls.
            if (!file.exists()) {
                file.createNewFile()
                if (file.isFile && file.canWrite()) {
                    FileWriter(file).use {
                        it.write(str)
                    }
                }
            }
            // Also returns true when the file already existed and nothing was written.
            return true
        } catch (e: IOException) {
            LogUtils.logMessage("StubDrmManagerRepositoryImpl:createFile() error $e")
            return false
        }
    }

    // ファイル取得
    private fun getStubFile(enumDrmManagerMethod: DrmManagerMethod): File {
        val filePath = "$STUB_DRM_PATH/${enumDrmManagerMethod.name}.txt"
        return File(context.filesDir, filePath)
    }

    // ファイルの内容を取得
    private fun readDrmFile(enumDrmManagerMethod: DrmManagerMethod): String {

        val stringBuilder = StringBuilder()
        try {
            // Lines are appended with no separator, so a file holding "true" plus a trailing
            // newline still reads as "true".
            getStubFile(enumDrmManagerMethod).inputStream().bufferedReader().forEachLine {
                stringBuilder.append(it)
            }
        } catch (e: Exception) {
            // On failure, such as a missing file, whatever was read so far is returned, which is
            // often an empty string.
            LogUtils.logMessage("StubDrmManagerRepositoryImpl:readDrmFile() error $e")
        }
        val drmResultStr = stringBuilder.toString()
        LogUtils.logMessage("StubDrmManagerRepositoryImpl:readDrmFile() readDrmMethod = ${enumDrmManagerMethod}, readData = $drmResultStr")
        return drmResultStr
    }

    override fun getDrmAuthorizeResult(mbbs : String, firebaseParam : FirebaseEventParameterRepositoryImpl): Single<Pair<Int, Int?>> {
        val drmAuthorizeResult = readDrmFile(DrmManagerMethod.AUTHORIZE)

        // Spaces are removed before splitting, so "1, 5" becomes ["1","5"]. An empty file gives
        // [""] with size 1 and takes the default branch.
        val returnCodeStrList = drmAuthorizeResult.replace(" ", "").split(",")
        return if (returnCodeStrList.isEmpty() || returnCodeStrList.size != 2) {
            //設定値異常の場合は成功の値にする
            val defaultReturnCodeStrList = DrmManagerMethod.AUTHORIZE.successResult.split(",")
            // Parses AUTHORIZE's "0,0", giving 0 to 0.
            Single.just(defaultReturnCodeStrList[0].toInt() to defaultReturnCodeStrList[1].toInt())
        } else {
            // isDigitsOnly rejects a minus sign, so "-1,5" gives 0 to 5.
            val returnCode = returnCodeStrList[0].let { if(it.isNotEmpty() && TextUtils.isDigitsOnly(it)) it.toInt() else 0 }
            val detailCode = returnCodeStrList[1].let { if(it.isNotEmpty() && TextUtils.isDigitsOnly(it)) it.toInt() else 0 }
            Single.just(returnCode to detailCode)
        }
    }

    override fun getDrmDeAuthorizeResult(mbbs : String, firebaseParam : FirebaseEventParameterRepositoryImpl): Single<Pair<Int, Int?>> {
        val drmDeAuthorizeResult = readDrmFile(DrmManagerMethod.DE_AUTHORIZE)

        // Same parsing as the authorize result, but it reads the DE_AUTHORIZE file and uses its
        // default.
        val returnCodeStrList = drmDeAuthorizeResult.replace(" ", "").split(",")
        return if (returnCodeStrList.isEmpty() || returnCodeStrList.size != 2) {
            //設定値異常の場合は成功の値にする
            val defaultReturnCodeStrList = DrmManagerMethod.DE_AUTHORIZE.successResult.split(",")
            Single.just(defaultReturnCodeStrList[0].toInt() to defaultReturnCodeStrList[1].toInt())
        } else {
            val returnCode = returnCodeStrList[0].let { if(it.isNotEmpty() && TextUtils.isDigitsOnly(it)) it.toInt() else 0 }
            val detailCode = returnCodeStrList[1].let { if(it.isNotEmpty() && TextUtils.isDigitsOnly(it)) it.toInt() else 0 }
            Single.just(returnCode to detailCode)
        }
    }

    override fun getDrmInitStatus(): DrmInitStatus {
        return drmInitStatus
    }

    override fun getDeviceId(): String {
        return readDrmFile(DrmManagerMethod.DEVICE_ID)
    }

    override fun getDrmManagerDeviceId(): String {
        return readDrmFile(DrmManagerMethod.DEVICE_ID)
    }

    override fun getIsDrmActivatedResult(): Boolean {
        // Needs an exact match with "true", so "TRUE" or "yes" count as not activated.
        return DrmManagerMethod.IS_ACTIVATED.successResult == readDrmFile(DrmManagerMethod.IS_ACTIVATED)
    }

    override fun isActivated(): Boolean {
        return DrmManagerMethod.IS_ACTIVATED.successResult == readDrmFile(DrmManagerMethod.IS_ACTIVATED)
    }

    override fun getLastError(): String {
        return readDrmFile(DrmManagerMethod.GET_LAST_ERROR)
    }

    override fun isInitialized(): Boolean {
        return drmInitStatus == DrmInitStatus.SUCCESS
    }

    override fun initializeDrmManager(): Boolean {
        // The IS_INITIALIZED file decides the status. Any text other than exactly "true" yields
        // ERROR.
        drmInitStatus = if (DrmManagerMethod.IS_INITIALIZED.successResult == readDrmFile(DrmManagerMethod.IS_INITIALIZED)) {
            DrmInitStatus.SUCCESS
        } else {
            DrmInitStatus.ERROR
        }
        return drmInitStatus == DrmInitStatus.SUCCESS
    }

    override fun restartDrmManager() {
        // Restarting only re-reads the IS_INITIALIZED file and updates the status.
        initializeDrmManager()
    }

    override fun getLicenseInfo(file_path: String): Array<LicenseInfo?> {
        // Always returns an empty array; no file is read.
        return arrayOf()
    }

    override fun getContentUpdateDate(mbbs: String): String {
        val contentUpdateDate = readDrmFile(DrmManagerMethod.GET_CONTENT_UPDATE_DATE)
        return contentUpdateDate
    }

    override fun getLicenseList(item: BookItem): List<Entities.LicenseEntity> {
        // Always returns an empty list.
        return emptyList()
    }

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
        val drmDownLoadResult = readDrmFile(DrmManagerMethod.DOWNLOAD)
        // Only non-negative digit strings are used. "-3", "abc" or an empty file fall back to 0.
        return if (drmDownLoadResult.isNotEmpty() && TextUtils.isDigitsOnly(drmDownLoadResult)) {
            drmDownLoadResult.toInt()
        } else {
            DrmManagerMethod.DOWNLOAD.successResult.toInt()
        }
    }

    /** DrmManagerのsdkメソッド一覧 */
    enum class DrmManagerMethod(val successResult: String) {
        /**
         * Each successResult is both the text seeded into the file by init and the fallback when
         * parsing fails. Entries with "" start as empty files.
         */
        IS_INITIALIZED("true"),
        DEVICE_ID(""),
        GET_LICENSE_INFO(""),
        IS_ACTIVATED("true"),
        DOWNLOAD("0"),
        AUTHORIZE("0,0"),
        DE_AUTHORIZE("0,0"),
        GET_CONTENT_UPDATE_DATE(""),
        GET_LAST_ERROR("")

    }

}
