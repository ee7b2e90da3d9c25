/*
 * Wraps a nullable Int id in its own type.
 */
package app.model

data class ReproPushInfoId(val value: Int?)
