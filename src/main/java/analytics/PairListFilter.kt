/*
 * Keeps only the Pair elements of the array, in order, cast unchecked to Pair<Any, Int>; all other
 * values, null included, are dropped.
 */
package analytics

object PairListFilter : Function1<Array<out Any?>, List<Pair<Any, Int>?>> {
    override fun invoke(list: Array<out Any?>): List<Pair<Any, Int>?> {
        return ArrayList<Pair<Any, Int>?>().apply {
            list.forEach { value ->
                if (value is Pair<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    add(value as Pair<Any, Int>)
                }
            }
        }
    }
}
