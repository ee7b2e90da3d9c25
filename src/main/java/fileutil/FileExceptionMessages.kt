/*
 * Builds file error messages as "file -> other: reason", leaving out each part that is null.
 */
package fileutil

import java.io.File

object FileExceptionMessages {
    fun exceptionMessage(file: File, other: File?, reason: String?): String = buildExceptionMessage(file, other, reason)

    /**
     * For example, file a, other b and reason null give "a -> b".
     */
    fun buildExceptionMessage(file: File, other: File?, reason: String?): String {
        val message = StringBuilder(file.toString())
        if (other != null) {
            message.append(" -> $other")
        }
        if (reason != null) {
            message.append(": $reason")
        }
        return message.toString()
    }
}
