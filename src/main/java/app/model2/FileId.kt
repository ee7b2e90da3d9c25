package app.model2

/**
 * Wraps the file id string of a book file. AId takes its first 20 characters.
 */
data class FileId(val value: String)
