package app.model

/**
 * 에러 Custom (LOLA는 별도의 객체 ThrowableLolaCustom 사용 중)
 */
data class ThrowableCustom(
  var resultCode: Int,
  var errorType: Int,
  var apiCode: Int?,
  var throwable: Throwable?
): Throwable() {
  /**
   * @param resultCode 결과코드
   * @param errorType 에러 타입
   */
  constructor(resultCode: Int, errorType: Int): this(resultCode, errorType, null, null)

  /**
   * This empty companion lets extension members be declared on ThrowableCustom itself.
   */
  companion object
}
