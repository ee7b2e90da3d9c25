/*
 * Adapts a java.util.concurrent Lock to Lockable by forwarding lock and unlock to it, creating a
 * new ReentrantLock when none is supplied.
 */
package app.lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

@Suppress("MemberVisibilityCanBePrivate")
open class DelegatingLock constructor(val lock: Lock = ReentrantLock()) : Lockable {
    override fun lock() {
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}
