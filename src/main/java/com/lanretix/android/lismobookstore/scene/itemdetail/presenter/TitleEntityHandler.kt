/*
 * Applies a loaded TitleEntity to the item detail presenter; a null entity does nothing. In the
 * library case it stores the title and picks either the license-update path for unpurchased items
 * with license type 1 or the plain item-change path. It then sets the search text and private
 * state, and may hide prices.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity

/**
 * タイトルエンティティ処理アクション。
 */
class TitleEntityHandler(
    private val inLibrary: Boolean,
    private val presenter: ItemDetailPresenter,
    private val license: LicenseEntity
) : (TitleEntity?) -> Unit {
    override fun invoke(entity: TitleEntity?) {
        entity?.let {
            // Outside the library, the title is not stored and no item or license refresh happens.
            if (inLibrary) {
                presenter.currentTitle = it
                val item = presenter.currentItem
                if (item != null) {
                    val unPurchaseFlg = item.unPurchaseFlg
                    if (unPurchaseFlg != null && unPurchaseFlg == 1) {
                        val licenseType = item.licenseType
                        if (licenseType != null && licenseType == 1) {
                            presenter.onItemLicenseUpdated(item, license)
                            presenter.refreshUnpurchasedView()
                        } else {
                            presenter.onItemChanged(item)
                            presenter.refreshLicenseView()
                        }
                    } else {
                        presenter.onItemChanged(item)
                        presenter.refreshLicenseView()
                    }
                } else {
                    // Here item is null, so onItemChanged receives null.
                    presenter.onItemChanged(item)
                    presenter.refreshLicenseView()
                }
            }

            val titleName = it.titleName
            // A missing title name becomes an empty search string.
            presenter.setSearchText(titleName ?: "")

            val privateFlg = it.privateFlg
            // Only a flag of exactly 1 marks the title private; the notice then depends on
            // displayItemDetail.isPrivate, read after setPrivateState runs.
            if (privateFlg != null && privateFlg == 1) {
                presenter.setPrivateState(true)
                if (presenter.displayItemDetail.isPrivate) {
                    presenter.view.showPrivateNotice()
                }
            }

            // All four must hold: the reader can open, the detail is not private, the user is not
            // logged in, and this is not a search-store view.
            if (presenter.canOpenReader() && !presenter.displayItemDetail.isPrivate
                && !presenter.displayItemDetailUseCase.isLogin() && !presenter.isSearchStore) {
                presenter.isHeartChecked = true
                presenter.view.hidePrices()
            }
        }
    }
}
