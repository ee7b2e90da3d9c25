package app.media

/**
 * One state of a state machine run by [ShelfAddView]: entered when it becomes the current state
 * and left when another one replaces it.
 */
interface Scope {
    fun enter()

    fun leave()
}
