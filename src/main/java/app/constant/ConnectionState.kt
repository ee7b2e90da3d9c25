package app.constant

/**
 * Whether the device was online when a server call failed.
 *
 * The use cases wrap a failed call as Throwable(state text, cause), and the screens tell an error
 * of the server (ON_LINE) from a missing connection (OFF_LINE) by comparing the message with
 * [text]. The screens also name this enum NetworkState (common.NetworkState,
 * network.NetworkState); it is one enum.
 */
enum class ConnectionState(val text: String) {
    ON_LINE("ON_LINE"),
    OFF_LINE("OFF_LINE");

    /** The message text of a wrapped error; the same as [text]. */
    val message: String get() = text

    fun toMessage(): String = text
}
