package fileutil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Reads this file as a single string using the specified charset to decode.
 *
 * @return the file content as a string
 */
@Suppress("EXPERIMENTAL_API_USAGE")
fun File.readText(charset: Charset = Charsets.UTF_8): String = InputStreamReader(FileInputStream(this), charset).use { it.readText() }

/**
 * Writes binary data to this file.
 *
 * @param array byte array containing the data to write to file
 */
@Suppress("EXPERIMENTAL_API_USAGE")
fun File.writeBytes(array: ByteArray) = FileOutputStream(this).use { it.write(array) }

/**
 * Writes the given [text] to this file using the specified charset.
 * If this file previously contained some content, then it is overwritten.
 *
 * @param text text to write into file.
 * @param charset character set to use.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
fun File.writeText(text: String, charset: Charset = Charsets.UTF_8) = writeBytes(text.toByteArray(charset))
