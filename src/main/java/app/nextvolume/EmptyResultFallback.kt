/*
 * Turns a NoSuchElementException into a Single of an empty product list and rethrows any other
 * error, so only a missing element is recovered.
 */
package app.nextvolume

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

// 要素が見つからなかった場合は空リストで返す処理
internal object EmptyResultFallback : (Throwable) -> SingleSource<List<ProductItemInfo>> {
    override fun invoke(error: Throwable): SingleSource<List<ProductItemInfo>> {
        if (error !is NoSuchElementException) throw error
        return Single.just(emptyList<ProductItemInfo>())
    }
}
