package fileutil

import java.io.File
import java.io.IOException

/**
 * An exception thrown when an I/O operation fails on a single or two files.
 * @property file A file that caused this exception.
 * @property other An "other" file, used in two-file operations, may be `null`.
 * @property reason A reason string, may be `null`.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
open class FileSystemException(
        val file: File,
        @Suppress("MemberVisibilityCanBePrivate")
        val other: File?,
        @Suppress("MemberVisibilityCanBePrivate")
        val reason: String?
) : IOException(FileExceptionMessages.exceptionMessage(file, other, reason))
