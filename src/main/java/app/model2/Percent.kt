/*
 * Holds a percentage as a plain Int; no range is enforced here.
 */
package app.model2

data class Percent(val value: Int)
