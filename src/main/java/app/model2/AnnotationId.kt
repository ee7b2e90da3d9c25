/*
 * Wraps a Long as a typed annotation identifier with value-based equality.
 */
package app.model2

data class AnnotationId(val value: Long)
