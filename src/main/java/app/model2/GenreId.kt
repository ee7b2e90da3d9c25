package app.model2

/**
 * Wraps the genre id string so it cannot be mixed with other ids.
 */
data class GenreId(val value: String)
