package app.lock

/**
 * A value computed on each call; LockDelegatesKt lets it back a `by` property.
 */
fun interface ValueSupplier<T> {
    operator fun invoke(): T
}
