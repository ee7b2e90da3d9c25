/*
 * Builds a multipart/form-data upload of a zipped device log and hands it to the repository's
 * error-reporting wrapper, which runs a SetDeviceLogCall to send it. invoke takes the current core
 * token and assembles text fields describing the app, the OS and the file. It then appends the zip
 * itself as the last part. The body, the 40-second timeout and one CoreApiInterceptor are each
 * built once per invoke and passed to both the wrapper and the call, so reporting and sending act
 * on the same objects.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * 端末ログ送信
 *
 * @param coreToken Core Token
 * @param repository Data処理
 * @param sendZipFile Zip File
 * @param firebaseParam Firebase request logging data
 * @param scriptName Script Name
 * @param interfaceVersion Interface Version
 * @param retErrorResponse Error Response
 */
internal class DeviceLogUploadFunction(
    private val coreToken: String?,
    private val repository: ServerApiRepositoryImpl,
    private val sendZipFile: File,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse,
) : (String) -> SingleSource<out SetCoreApiResponse> {
    /**
     * Runs once per call with the current core token. The zip's name and size are read once at
     * this point, while its contents are streamed only later, when the body is written.
     */
    override fun invoke(coreToken: String): SingleSource<out SetCoreApiResponse> {
        val fileName = this.sendZipFile.name
        // File.length() returns 0 for a missing file rather than throwing, so a missing zip is
        // sent with fileSize "0". A 2048-byte zip is sent as "2048".
        val fileSize = this.sendZipFile.length()
        // FORM sets the content type to multipart/form-data, and the parts keep the order in which
        // they are added below.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)

        // coreTokenはcoreTokenが存在する時だけ引数に設定
        if (0 < (this@DeviceLogUploadFunction.coreToken?.length ?: 0)) {
            // This part is sent only when the constructor's coreToken is non-null and non-empty.
            // The value written comes from invoke's coreToken argument, not from the constructor
            // field. With a null or empty constructor token the field is left out entirely.
            builder.addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"coreToken\"",
                    "Content-Transfer-Encoding",
                    "8bit"
                ),
                coreToken.toRequestBody("text/plain".toMediaTypeOrNull())
            )
        }
        // All text fields use text/plain with 8bit transfer encoding. storeType, productName,
        // aplVersion and osVersion come from the repository, and fileSize and fileName come from
        // the zip read above. The logFile part goes last, marked binary and given no media type,
        // and repeats the file name in its filename attribute. asRequestBody reads the file when
        // OkHttp writes the body, so the zip must still exist when the request is actually sent.
        builder.addPart(
            Headers.headersOf(
                "Content-Disposition",
                "form-data; name=\"storeType\"",
                "Content-Transfer-Encoding",
                "8bit"
            ),
            this@DeviceLogUploadFunction.repository.storeType.toRequestBody("text/plain".toMediaTypeOrNull())
        )
            .addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"productName\"",
                    "Content-Transfer-Encoding",
                    "8bit"
                ),
                repository.productName.toRequestBody("text/plain".toMediaTypeOrNull())
            )
            .addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"aplVersion\"",
                    "Content-Transfer-Encoding",
                    "8bit"
                ),
                repository.aplVersion.toRequestBody("text/plain".toMediaTypeOrNull())
            )
            .addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"osVersion\"",
                    "Content-Transfer-Encoding",
                    "8bit"
                ),
                repository.osVersion.toRequestBody("text/plain".toMediaTypeOrNull())
            )
            .addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"fileSize\"",
                    "Content-Transfer-Encoding",
                    "8bit"
                ),
                fileSize.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            )
            .addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"fileName\"",
                    "Content-Transfer-Encoding",
                    "8bit"
                ),
                fileName.toRequestBody("text/plain".toMediaTypeOrNull())
            )
            .addPart(
                Headers.headersOf(
                    "Content-Disposition",
                    "form-data; name=\"logFile\"; filename=\"${this.sendZipFile.name}\"",
                    "Content-Transfer-Encoding",
                    "binary"
                ),
                this.sendZipFile.asRequestBody(null)
            )
        // The same built body object is given to both sendErrorFirebaseSingle and
        // SetDeviceLogCall.
        val requestBody = builder.build()
        // One value feeds putApiLog and SetDeviceLogCall, so the logged timeout always matches
        // the one used.
        val timeout = 40L
        // Created once and shared by sendErrorFirebaseSingle and SetDeviceLogCall, so both act
        // on the same interceptor instance.
        val coreInterceptor = this.repository.createCoreApiInterceptor(
            coreToken = coreToken,
            firebaseParam = this.firebaseParam
        )
        // Records the script name and the 40-second timeout as soon as invoke runs, before the
        // wrapper's source is returned. CORE_APICODE_A190 is the checkpoint handed to the wrapper
        // for this API.
        this.repository.putApiLog(this.scriptName, timeout)
        // 端末ログ送信関数
        return this.repository.sendErrorFirebaseSingle(
            firebaseParam = this.firebaseParam,
            checkPoint = ResultCodeRepositoryImpl.CORE_APICODE_A190,
            requestBody = requestBody,
            coreInterceptor = coreInterceptor,
            executeCall = SetDeviceLogCall(
                repository = this.repository,
                interfaceVersion = this.interfaceVersion,
                timeout = timeout,
                coreApiInterceptor = coreInterceptor,
                scriptName = this.scriptName,
                requestBody = requestBody,
                retErrorResponse = this.retErrorResponse
            )
        )
    }
}
