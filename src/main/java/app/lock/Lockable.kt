package app.lock

/**
 * Something that can be locked and unlocked, as DelegatingLock forwards it.
 */
interface Lockable {
    fun lock()
    fun unlock()
}
