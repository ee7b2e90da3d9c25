/*
 * Holds a metadata format version as a list of ints, checks it against CURRENT, and reads one from
 * a stream.
 */
package metadata

import java.io.DataInputStream
import java.io.InputStream

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion

class MetadataVersion(vararg numbers: Int) : BinaryVersion(*numbers) {
    fun isCompatible(): Boolean = isCompatibleTo(CURRENT)

    companion object {
        @JvmField
        val CURRENT = MetadataVersion(0x1, 0x0, 0x7)
        @JvmField
        val EMPTY = MetadataVersion()

        // The stream holds the count of version numbers followed by the numbers themselves.
        fun read(stream: InputStream): MetadataVersion {
            // A count of zero or less makes the range 1..count empty, which gives a version with
            // no numbers, like EMPTY. A count of 3 reads three more ints.
            return MetadataVersion(
                *DataInputStream(stream).run {
                    (1..readInt()).map { readInt() }.toIntArray()
                }
            )
        }
    }
}
