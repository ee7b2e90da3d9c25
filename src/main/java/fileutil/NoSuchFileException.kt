/*
 * Signals a file-system failure because a file does not exist.
 */
package fileutil

import java.io.File

@Suppress("EXPERIMENTAL_API_USAGE")
class NoSuchFileException(file: File, other: File?, reason: String?) : FileSystemException(file, other, reason)
