package sort.comparators

/**
 * Returns a comparator built by [compareBy] from the provided [selectors].
 */
public inline fun <T> compareByKeys(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    // Selectors are tried in order, and a later one is used only when all earlier ones tie. A null
    // key sorts before any non-null key.
    return compareBy(*selectors)
}

/**
 * Compares two nullable [Comparable] values with [compareValues].
 */
public inline fun compareValuesOf(a: Comparable<Any?>?, b: Comparable<Any?>?): Int {
    // Null is less than any non-null value; two nulls compare as 0.
    return compareValues(a, b)
}

/**
 * Returns a comparator that compares [Comparable] objects in natural order.
 */
public inline fun <T : Comparable<T>> naturalOrder(): Comparator<T> = kotlin.comparisons.naturalOrder()
