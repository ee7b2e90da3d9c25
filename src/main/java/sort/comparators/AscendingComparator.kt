/*
 * Compares values in their natural order, and reversing it gives DescendingComparator.
 */
package sort.comparators

internal object AscendingComparator : java.util.Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = a.compareTo(b)
    override fun reversed() = DescendingComparator
}
