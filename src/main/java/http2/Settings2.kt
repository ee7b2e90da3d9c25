package http2

/**
 * Settings: a bitfield of which ids are set, plus the value stored for each id.
 */
class Settings2 {
    /** Bitfield of which ids have values.  */
    @JvmField
    var flags = 0
    @JvmField
    val values = IntArray(10)

    /**
     * Reads the slot without checking flags, so an unset id yields 0 or an older value; an id
     * outside 0..9 throws.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    /**
     * Bit n of flags marks id n: 0x2 is id 1 and 0x80 is id 7. When unset, this returns -1.
     */
    val headerTableSize: Int
        get() = if (flags and 0x2 != 0) values[1] else -1

    val maxFrameSize: Int
        get() = if (flags and 0x80 != 0) values[7] else 0xffff

    fun getMaxConcurrentStreams(): Int {
        return if (flags and 0x10 != 0) values[4] else Int.MAX_VALUE
    }

    fun getInitialWindowSize(defaultValue: Int): Int {
        return if (flags and 0x20 != 0) values[5] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id

        return flags and bit != 0
    }

    /** Returns the number of settings that are set.  */
    fun size(): Int {
        return Integer.bitCount(flags)
    }

    /**
     * Ids outside 0..9 are dropped silently; returns this so calls can be chained.
     */
    operator fun set(id: Int, value: Int): Settings2 {
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }

        val bit = 1 shl id
        flags = flags or bit
        values[id] = value
        return this
    }

    /**
     * Only ids set in other overwrite ours; all other ids keep their current values.
     */
    fun merge(other: Settings2) {
        for (i in 0 until 10) {
            if (!other.isSet(i)) continue
            set(i, other[i])
        }
    }

    companion object
}
