package app.nextvolume

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import jb.v_2
import jb.z_2

// 要素が見つからなかった場合は空リストで返す処理
internal object EmptyResultFallback : (Throwable) -> z_2<List<ProductItemInfo>> {
    override fun invoke(it: Throwable): z_2<List<ProductItemInfo>> {
        // Only NoSuchElementException becomes an empty list. Any other error is rethrown
        // unchanged.
        if (it !is NoSuchElementException) throw it
        return v_2.o(emptyList<ProductItemInfo>())
    }
}
