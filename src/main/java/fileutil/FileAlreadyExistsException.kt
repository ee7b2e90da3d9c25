/*
 * Signals a file-system failure because a file already exists.
 */
package fileutil

import java.io.File

@Suppress("EXPERIMENTAL_API_USAGE")
class FileAlreadyExistsException(file: File, other: File? = null, reason: String? = null) : FileSystemException(file, other, reason)
