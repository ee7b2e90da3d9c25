package app.constant

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl

/**
 * レスポンスコード
 *
 * The result codes that callers compare a response's resultCode with. code and value are the same
 * number, taken from ResultCodeRepositoryImpl.
 */
enum class ResponseCode(val code: Int) {
    /** 正常終了 */
    STATUS_OK(ResultCodeRepositoryImpl.STATUS_OK),

    /** 応答なし (the call failed before a response was read) */
    NO_RESPONSE(ResultCodeRepositoryImpl.OTHER_SOCKET_TIMEOUT);

    val value: Int
        get() = code
}
