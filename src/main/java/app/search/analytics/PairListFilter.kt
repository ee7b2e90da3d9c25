/*
 * Turns the result array from Single.zip into a new mutable list, in array order. It keeps only
 * elements that are Pair instances and drops null and any other value. An empty array gives an
 * empty list.
 */
package app.search.analytics

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import kotlin.jvm.internal.Lambda

object PairListFilter : Lambda<MutableList<Pair<List<TitleCellViewModel>, Int>>>(1),
    Function1<Array<Any?>, MutableList<Pair<List<TitleCellViewModel>, Int>>> {
    override operator fun invoke(list: Array<Any?>): MutableList<Pair<List<TitleCellViewModel>, Int>> {
        val list2 = mutableListOf<Pair<List<TitleCellViewModel>, Int>>()
        for (any in list) {
            if (any is Pair<*, *>) {
                list2.add(any as Pair<List<TitleCellViewModel>, Int>)
            }
        }
        return list2
    }
}
