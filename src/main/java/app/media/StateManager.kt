package app.media

/**
 * Holds the current [State] of a state machine. [setState] only records the state asked for;
 * [applySetState] makes the switch (leave of the old state, then enter of the new one), so the
 * switch can run on the thread that owns the states, e.g. the GL thread at the start of a frame.
 */
open class StateManager {
    private var current: State? = null
    private var requested: State? = null

    /** Sets the starting state. It is current at once and is not entered. */
    @Synchronized
    open fun init(state: State) {
        current = state
        requested = state
    }

    /** Records the next state; it becomes current on the next [applySetState]. */
    @Synchronized
    open fun setState(state: State) {
        requested = state
    }

    /** Switches to the state last asked for, if it is not the current one. */
    fun applySetState() {
        val old: State?
        val next: State?
        synchronized(this) {
            old = current
            next = requested
            if (next == null || next === old) return
            current = next
        }
        old?.leave()
        next?.enter()
    }

    /** The current state; set by [init] before any use. */
    @Synchronized
    open fun getCurrentState(): State = current ?: throw IllegalStateException("init() was not called")
}
