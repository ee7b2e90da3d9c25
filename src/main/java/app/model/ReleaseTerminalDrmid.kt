/*
 * Immutable result holding a nullable string, a non-null string and an integer code.
 */
package app.model

data class ReleaseTerminalDrmid constructor(
        val drmidResult: String?,
        val drmidRegistTerminalMbbs: String,
        val result: Int
)
