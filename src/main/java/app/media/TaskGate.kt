package app.media

/**
 * A fork-and-join gate: each task takes a [TaskToken] and reports on it when it is done; when every
 * token has reported, the [JoinListener] runs once, on the thread of the last report.
 */
interface TaskGate {
    interface TaskToken {
        /** Reports the token's task as done. A second report before the next reset is ignored. */
        fun notifyDone()
    }

    fun interface JoinListener {
        fun onAllTaskJoined()
    }

    @Throws(TaskGateJoiningException::class)
    fun getToken(): TaskToken

    fun setNotificationListener(listener: JoinListener?)

    /** Marks every token as not done again, for the next round. */
    fun reset()
}
