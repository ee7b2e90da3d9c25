/*
 * Groups a terminal code, two result strings and an integer result.
 */
package app.model

data class RegistTerminalDrmid(
    val registTerminalCode: String?,
    val drmidResult: String?,
    val drmidRegistTerminalMbbs: String,
    val result: Int
)
