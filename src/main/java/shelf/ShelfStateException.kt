package shelf

/**
 * An error raised when the bookshelf finds its state inconsistent. ShelfStateErrorLogger sends
 * these, and only these, to the crash log.
 */
class ShelfStateException(message: String, cause: Throwable? = null) : IllegalStateException(message, cause)
