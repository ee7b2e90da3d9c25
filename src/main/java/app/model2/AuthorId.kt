package app.model2

/**
 * Wraps the author id string so it cannot be mixed with other ids.
 */
data class AuthorId(val value: String)
