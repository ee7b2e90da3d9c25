package app.constant

/**
 * ライセンスのバージョン
 *
 * The highest licence version this app accepts, the middle part of a service code
 * "0021_<version>_<service id>". Magazine licences have a limit of their own.
 */
enum class VersionId(val value: Int) {
    VERSION_ID(1),
    VERSION_ID_MAGAZINE(1);

    /** value as written in a service code */
    val version: String
        get() = value.toString()
}
