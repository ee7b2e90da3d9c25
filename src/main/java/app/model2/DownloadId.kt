/*
 * Wraps an Int as a typed download identifier compared by value.
 */
package app.model2

data class DownloadId(val value: Int)
