package fileutil

import java.io.InputStream
import java.io.OutputStream

/**
 * Copies all bytes from this stream to [out] and return number of bytes copied.
 * Note that this method does not close neither this stream, nor the [out], that should be done
 * by the caller (e.g. using `use`) to avoid propagating an exception from [InputStream.close]/
 * [OutputStream.close] when another exception was already thrown during copying.
 *
 * @receiver a stream to copy bytes from. It will stay open after operation completion.
 * @param out a stream to copy bytes into. It will stay open after operation completion.
 * @param bufferSize a size of a copy buffer that is used for copying.
 * @return number of copied bytes.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // read returns -1 only at end of stream. A 0-byte read writes nothing and loops again. For
    // example, 10000 bytes with bufferSize 4096 are read as 4096, 4096, 1808, then -1, and 10000
    // is returned.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}
