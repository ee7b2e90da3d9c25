/*
 * Wraps an Int as a typed reading-position identifier compared by value.
 */
package app.model2

data class ReadingPositionId(val value: Int)
