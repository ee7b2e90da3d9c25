package app.model

/**
 * Core API 실행 결과
 * @property result 결과
 */
data class CoreApi(
    val result: Int
)

/** CoreApi under the name the repositories use. */
typealias CoreApiResult = CoreApi
