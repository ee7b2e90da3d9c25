/*
 * Lockable whose lock() waits in 50 ms tryLock slices and runs a caller-supplied cancellation
 * check after each failed slice. An InterruptedException raised while waiting goes to a handler
 * instead of propagating.
 */
package app.lock

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class InterruptibleLock : DelegatingLock {

    private val checkCancelled: Runnable
    private val interruptedHandler: (InterruptedException) -> Unit

    constructor(checkCancelled: Runnable, interruptedHandler: (InterruptedException) -> Unit)
            : super(ReentrantLock()) {
        this.checkCancelled = checkCancelled
        this.interruptedHandler = interruptedHandler
    }

    /**
     * Wraps a caller-supplied lock rather than a fresh ReentrantLock, so the same lock can be
     * shared with other code.
     */
    constructor(lock: Lock, checkCancelled: Runnable, interruptedHandler: (InterruptedException) -> Unit)
            : super(lock) {
        this.checkCancelled = checkCancelled
        this.interruptedHandler = interruptedHandler
    }

    /**
     * The loop ends only when tryLock succeeds, checkCancelled throws, or an interrupt arrives; if
     * the handler then returns normally, lock() returns without the lock held.
     */
    override fun lock() {
        try {
            // Poll the lock so cancellation is checked between attempts.
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                this.checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            this.interruptedHandler(e)
        }
    }
}
