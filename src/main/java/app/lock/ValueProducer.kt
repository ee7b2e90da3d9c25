package app.lock

/**
 * A value produced on each call; LockDelegatesKt lets it back a `by` property.
 */
fun interface ValueProducer<T> {
    operator fun invoke(): T
}
