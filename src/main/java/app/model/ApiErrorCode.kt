package app.model

/**
 * The server family an API call belongs to. ErrorCodeMapper.parseResultCode reads the result
 * string of a failed call with the parser of its family (core API, DRM, store product API "SKB";
 * LOLA sign-in and NONE reuse the core parser).
 *
 * The family is taken from the api code the repositories put into ServerApiException. Api codes
 * are multiples of 4096, grouped by range as in ErrorCodeMapper.mapErrorCode: 0x1000 to 0x2f000
 * core calls, from 0x80000 the DRM calls, from 0x100000 the store product calls, from 0x200000
 * the LOLA sign-in calls. Anything below 0x1000 has no family.
 *
 * Screens name the lookup fromCode, fromApiCode or fromInt; the three are the same mapping.
 */
enum class ApiErrorCode {
    CORE,
    DRM,
    SKB,
    LOLA,
    NONE;

    companion object {
        fun fromCode(apiCode: Int): ApiErrorCode = when {
            apiCode >= 0x200000 -> LOLA
            apiCode >= 0x100000 -> SKB
            apiCode >= 0x80000 -> DRM
            apiCode >= 0x1000 -> CORE
            else -> NONE
        }

        fun fromApiCode(apiCode: Int): ApiErrorCode = fromCode(apiCode)

        fun fromInt(apiCode: Int): ApiErrorCode = fromCode(apiCode)
    }
}
