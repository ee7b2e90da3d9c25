package app.media

/**
 * One state of a state machine run by [StateManager]: entered when it becomes the current state
 * and left when another one replaces it.
 */
interface State {
    fun enter()

    fun leave()
}
