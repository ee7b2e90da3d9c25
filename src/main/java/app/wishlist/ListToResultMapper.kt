/*
 * Wraps a page's cell list in a Single paired with its size, so 12 cells give (list, 12).
 */
package app.wishlist

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Single

object ListToResultMapper : (List<ItemCellViewModel>) -> Single<Pair<List<ItemCellViewModel>, kotlin.Int>> {

    override fun invoke(res: List<ItemCellViewModel>) =
        Single.just(Pair(res, res.size))
}
