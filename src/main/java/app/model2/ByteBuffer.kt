/*
 * Wraps a byte array so that equality, hashing and printing use the bytes' contents rather than
 * the array reference a data class would otherwise compare.
 */
package app.model2

data class ByteBuffer(val buffer: ByteArray) {
    constructor(string: String) : this(string.toByteArray())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ByteBuffer

        if (!buffer.contentEquals(other.buffer)) return false

        return true
    }

    override fun hashCode(): Int {
        return buffer.contentHashCode()
    }

    override fun toString(): String {
        return "ByteBuffer(buffer=${buffer.contentToString()})"
    }
}
