/*
 * Wraps an Int as a typed license identifier compared by value.
 */
package app.model2

data class LicenseId(val value: Int)
