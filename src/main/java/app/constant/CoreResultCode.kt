package app.constant

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl

/**
 * コアサーバーのリザルトコード
 *
 * Result codes of the core server that callers test for by name; each value is the code
 * ResultCodeRepositoryImpl.parseResultCodeFromCoreApi gives for the server's result.
 */
enum class CoreResultCode(val value: Int) {
    /** DRMID ブリッジのエラー (core result "289") */
    CORE_RESP_CODE_ERROR_DRMIDBRIDGE(ResultCodeRepositoryImpl.CORE_RESP_CODE_ERROR_DRMIDBRIDGE);
}
