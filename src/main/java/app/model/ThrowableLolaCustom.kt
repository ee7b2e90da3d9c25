package app.model

/**
 * LOLA 에러 정보
 */
data class ThrowableLolaCustom(
    var resultCode: Int,
    var resultMessage: String,
    var lolaApiCode: Int,
    var throwable: Throwable?
): Throwable()
