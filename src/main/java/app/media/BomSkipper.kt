@file:JvmName("BomSkipper")

package app.media

import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.InputStream

private val UTF8_BOM = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())

/**
 * Returns a stream over the same bytes without a leading UTF-8 byte order mark, so an XML parser
 * reading it through an InputStreamReader doesn't see the mark as text before the prolog.
 * A missing stream (null) is reported as FileNotFoundException.
 */
fun InputStream?.skipBom(): InputStream {
    if (this == null) throw FileNotFoundException("no stream")
    val stream = if (markSupported()) this else BufferedInputStream(this)
    stream.mark(UTF8_BOM.size)
    val head = ByteArray(UTF8_BOM.size)
    var read = 0
    while (read < head.size) {
        val n = stream.read(head, read, head.size - read)
        if (n < 0) break
        read += n
    }
    if (read < UTF8_BOM.size || !head.contentEquals(UTF8_BOM)) {
        stream.reset()
    }
    return stream
}
