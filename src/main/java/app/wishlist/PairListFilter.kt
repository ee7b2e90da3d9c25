/*
 * Turns a zip's untyped result array into page pairs, skipping elements that are not a Pair and
 * casting the rest unchecked.
 */
package app.wishlist

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

object PairListFilter : (Array<Any>) -> List<Pair<List<ItemCellViewModel>, Int>> {

    override fun invoke(t: Array<Any>): List<Pair<List<ItemCellViewModel>, Int>> {
        val results: Array<Any> = t
        return results.filter { it is Pair<*, *> }.map {
            @Suppress("UNCHECKED_CAST")
            it as Pair<List<ItemCellViewModel>, Int>
        }
    }
}
