/*
 * Lets ValueProducer and ValueSupplier back read-only delegated properties, calling invoke() on
 * every read.
 */
package app.lock

import kotlin.reflect.KProperty

operator fun <T> ValueProducer<T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()

operator fun <T> ValueSupplier<T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()
