/*
 * Serializable Int wrapper that types shelf identifiers and compares by value.
 */
package app.model2

import java.io.Serializable

data class ShelfId(val value: Int): Serializable
