/*
 * Compares values in reverse natural order, and reversing it gives AscendingComparator.
 */
package sort.comparators

internal object DescendingComparator : java.util.Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)
    override fun reversed() = AscendingComparator
}
