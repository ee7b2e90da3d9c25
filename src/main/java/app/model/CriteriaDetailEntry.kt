package app.model

import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

/**
 * ストア検索結果の1件（作品）
 *
 * @property collectionId 作品ID
 * @property title 作品名
 * @property imgUrl サムネイルのURL
 * @property author 著者名
 * @property category カテゴリ
 * @property isCompleted 完結しているか
 * @property isChecked 選択されているか（画面で切り替える）
 * @property saleStatus セールの状態
 * @property unlimitedStatus 読み放題の状態
 * @property billingType 無料の状態
 * @property discountedRate 割引率（%）。セール価格がない時は null
 */
data class CriteriaDetailEntry(
    val collectionId: CollectionId,
    val title: String,
    val imgUrl: String,
    val author: String,
    val category: CategoryId,
    val isCompleted: Boolean,
    var isChecked: Boolean,
    val saleStatus: SaleStatus,
    val unlimitedStatus: UnlimitedStatus,
    val billingType: BillingType,
    val discountedRate: Int?
) {
    /** セールの状態 */
    enum class SaleStatus {
        /** 全巻セール中 */
        allOnSale,

        /** 一部セール中 */
        someOnSale,

        /** セールなし */
        notOnSale
    }

    /** 読み放題の状態 */
    enum class UnlimitedStatus {
        /** 全巻読み放題 */
        allUnlimited,

        /** 一部読み放題 */
        someUnlimited,

        /** 読み放題なし */
        notUnlimited
    }

    /** 無料の状態 */
    enum class BillingType {
        /** 全巻無料 */
        allFree,

        /** 一部無料 */
        someFree,

        /** 無料なし */
        notFree
    }
}
