/*
 * Hands out tokens to tasks and calls the join listener once every token has reported done. All
 * state is guarded by the gate's monitor, and reset starts a new round with the same tokens.
 */
package app.media

/**
 * [TaskGate] that counts the tokens given out and the ones reported done.
 */
open class CounterTaskGate @JvmOverloads constructor(private val name: String = "") : TaskGate {
    private val tokens = ArrayList<Token>()
    private var listener: TaskGate.JoinListener? = null
    private var joined = false

    private inner class Token : TaskGate.TaskToken {
        var done = false

        override fun notifyDone() {
            val toCall: TaskGate.JoinListener?
            synchronized(this@CounterTaskGate) {
                if (done) return
                done = true
                // With tokens A and B, A's report returns here and B's triggers the join; joined
                // keeps later reports from calling the listener again.
                if (joined || tokens.any { !it.done }) return
                joined = true
                toCall = listener
            }
            // The listener runs after the lock is released, on the reporting thread.
            toCall?.onAllTaskJoined()
        }
    }

    @Synchronized
    @Throws(TaskGateJoiningException::class)
    override fun getToken(): TaskGate.TaskToken {
        // A done token means joining has begun, so no token is added until reset.
        if (tokens.any { it.done }) {
            throw TaskGateJoiningException("$name: a token was asked for after the gate began joining")
        }
        return Token().also { tokens.add(it) }
    }

    @Synchronized
    override fun setNotificationListener(listener: TaskGate.JoinListener?) {
        this.listener = listener
    }

    /** The number of tokens not reported done yet; 0 once the gate has joined. */
    @Synchronized
    fun getStatus(): Int = tokens.count { !it.done }

    @Synchronized
    override fun reset() {
        // Tokens stay in the list, so every one must report again before the next join.
        tokens.forEach { it.done = false }
        joined = false
    }

    override fun toString(): String = "CounterTaskGate($name)"
}
