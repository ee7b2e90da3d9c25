/*
 * Declares what a presenter can ask of the item detail screen: showing book data, prices, sale
 * data, series tabs, authors and download progress, toggling buttons and states, opening other
 * screens and dialogs, and querying the host for context, strings, network and tablet status. Only
 * scrollToAuthorLayout has a body, which falls back to scrollToTop; every other member must be
 * supplied by the implementing screen.
 */
package ui.itemdetail

import android.content.Context
import android.util.Range
import androidx.annotation.StringRes
import app.model.BookItem
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

interface ItemDetailView {
    fun showCollectionPosition(collectionPositionText: String)

    fun showDetailText(detailText: String)

    fun showSeries(title: String)

    fun showAuthors(authors: List<String>)

    fun showDownload()

    fun showDownloadProgressBar()

    fun showDoneNotSellMessage(message: String)

    fun showPurchaseMessage(text: String)

    fun showWantHeaderText(text: String)

    /**
     * A null name is allowed, and the implementation decides how to show that case.
     */
    fun showContentName(contentName: String?)

    /**
     * directoryId and itemId may be null, so implementations must handle an item that has neither;
     * isPurchasedItem separates bought books from the rest.
     */
    fun openItemDelete(
        contentsName: String,
        collectionId: String,
        aid: String,
        directoryId: Int?,
        itemId: Int?,
        isPurchasedItem: Boolean
    )

    fun showUnlimitedPlayEndAt(unlimitedPlayEndAtText: String)

    /** セール期間（discounted_at）を出す */
    fun showSalePeriod(period: String)

    fun openCollection(collectionId: String)

    fun showReadButtonOnly()

    fun disableFavorite()

    fun showLockImage()

    fun showThumbnail(thumbnailFileUri: String)

    /**
     * Callers may pass only the throwable: the message then defaults to the network error string,
     * the button to the close label, and messageId stays null.
     */
    fun showApiErrorDialog(
        throwable: Throwable,
        messageStringId: Int = R.string.bookapp_error_network_error,
        buttonStringId: Int = R.string.dialog_button_close,
        messageId: Int? = null
    )

    fun showStatusState(iconRes: Int, text: String)

    fun showFavoriteState(iconRes: Int, text: String)

    /**
     * The model may be null, and the view must handle that case.
     */
    fun showItemInfo(model: BookItem?)

    fun setEnabledState(enabled: Boolean)

    fun hideTrialReadNotLogin()

    fun showStatusButton()

    fun showSkeleton()

    fun hidePrices()

    fun refreshView()

    fun setWishListState(inWishList: Boolean)

    fun setDetailExpanded(expanded: Boolean)

    fun setDownloadProgressRate(progressRate: Int)

    fun openTitleDetail(collectionId: String, colFileType: String)

    fun hideReadButton()

    /**
     * Nullable, so callers must check the result before using it.
     */
    fun getContext(): Context?

    fun openBrowser(data: String)

    fun showSeriesList()

    fun showUnlimited()

    fun hideTrialRead()

    fun setCurrentTab(position: Int)

    fun hideKeyboard()

    /**
     * displayRange is a range of pages rather than a single page.
     */
    fun showSeriesTabs(
        totalCount: Int,
        selectedIndex: Int,
        displayRange: Range<Int>,
        collectionPositionText: String,
        collectionTotalText: String
    )

    fun openUrl(url: String)

    fun showAuthor(author: String, exampleAuthor: String)

    fun showLoading()

    fun hideLoading()

    fun showDownloadFailed()

    fun showTrialReadInsteadOfRead()

    /**
     * The text may be null even when an icon is given.
     */
    fun showFollowState(iconRes: Int, text: String?)

    fun openAddToShelf(id: String, titleName: String, isDirectoryView: Boolean)

    fun showShareSheet()

    fun showBrowseStartTime(browseStartTime: String)

    fun disableTrialRead()

    fun isNetworkAvailable(): Boolean

    fun placeContentName(atFixedTop: Boolean)

    fun showUndoneView()

    fun setReadEnabled(flag: Boolean)

    fun hidePriceFree()

    fun clearContent()

    fun refreshData()

    fun navigateBack()

    fun disableWant()

    /** 巻の位置（何巻目・全何巻）を出す */
    fun showCollectionPositionAndTotal(collectionPositionText: String, collectionTotalText: String)

    fun showNotSellView(isExpired: Boolean)

    fun getDefaultScreenId() : String

    fun disableFollow()

    fun isAdded() : Boolean

    fun showImageDialog(dialogComponent: DialogComponent)

    /**
     * Plain string-resource lookup; the overload below also fills format arguments into the
     * string.
     */
    fun getString(@StringRes id: Int): String

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String

    /** セール中の価格: 通常価格の先頭 strikeLength 文字に取り消し線を引き、セール価格を並べる */
    fun showSalePrice(price: String, strikeLength: Int)

    /**
     * aid and directoryId are optional, while collectionId is always required.
     */
    fun openItemDetail(aid: String?, collectionId: String, directoryId: Int?, isSearchStore: Boolean)

    /** 割引率（discounted_rate）を出す */
    fun showDiscountRate(rate: String)

    fun openAddWishList(collectionId: CollectionId)

    fun resetDownloadButton(enabled: Boolean)

    /**
     * Takes the same arguments as showSeriesTabs except the page range.
     */
    fun showAllSeriesTabs(totalCount: Int, selectedIndex: Int, collectionPositionText: String, collectionTotalText: String)

    fun showPrice(price: String)

    fun setDownloadText(text: String)

    fun setFollowLoading(loading: Boolean)

    fun scrollToTop()

    /** 著者の一覧が見えるまでスクロールする（the sheet's own; the full screen's scrollToTop does it） */
    fun scrollToAuthorLayout() = scrollToTop()

    fun showSampleButton()

    fun disableAddShelf()

    fun showContent()

    fun hideContent()

    fun isTablet(): Boolean

    /** ダウンロードボタンの文言 */
    fun showDownloadText(text: String)

    /** 購入済みの本のボタン（読む、ダウンロード、削除、読了状態、フォロー）; isExpired は期限切れの案内付き */
    fun showDoneOrExpiredView(isExpired: Boolean)

    fun setReadButtonVisible(visible: Boolean)

    /** ダウンロードボタン（端末にある本には出さない） */
    fun setDownloadButtonVisible(visible: Boolean)

    fun setPurchaseButtonVisible(visible: Boolean)

    /** 非公開（本棚ロック中に隠している）本であることの案内 */
    fun showPrivateNotice()

    /** 未ログインでの試し読みの案内 */
    fun showTrialReadNotLogin()

    fun hideLockImage()

    /** 読むボタンの文言 */
    fun showReadText(text: String)
}
