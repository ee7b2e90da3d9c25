package app.constant

/**
 * The kind of network the device is connected through (NONE when it is offline).
 */
enum class NetworkType {
    NONE,
    WIFI,
    MOBILE,
    WIMAX
}
