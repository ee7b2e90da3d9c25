package app.constant

/**
 * サービスID
 *
 * The service part of a licence's service code "0021_<version>_<service id>" (see VersionId). The
 * codes are compared with contains, so none of them is a part of another. id and value are the
 * same code.
 */
enum class ServiceId(val id: String) {
    /** 購入・レンタル */
    SERVICE_ID_PURCHASED("0001"),

    /** 読み放題 */
    SERVICE_ID_SUBSCRIPTION("0002"),

    /** 雑誌読み放題 */
    SERVICE_ID_MAGAZINE_SUBSCRIPTION("0003");

    val value: String
        get() = id
}
