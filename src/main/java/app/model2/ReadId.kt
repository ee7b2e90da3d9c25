/*
 * Wraps an Int as a typed read identifier compared by value.
 */
package app.model2

data class ReadId(val value: Int)
