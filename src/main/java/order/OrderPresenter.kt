package order

import app.model.NextVolumeDisplayType
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.scene.common.view.CommonSelectOrderView
import sort.SortOrder

/**
 * 並び順選択ハーフモーダルのPresenter。
 *
 * The rows are the orders of the screen type in their position order (SortOrder.value for the
 * title list, NextVolumeDisplayType.getOrderValue for the next volume list), so the position a
 * row reports is the value the caller reads back.
 */
class OrderPresenter(
    private val view: CommonSelectOrderView,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase
) {
    private var requestKey: String = ""

    private var screenType: OrderViewScreenType = OrderViewScreenType.TITLE_LIST_ORDER

    fun initialize(requestKey: String, nowOrderNumber: Int, screenType: OrderViewScreenType) {
        this.requestKey = requestKey
        this.screenType = screenType
        view.setHalfModalTitle(TITLE)
        view.addOrderViews(nowOrderNumber, displayNames(screenType), true)
    }

    /** 選択された位置を呼び出し元へ返し、シートを閉じる。 */
    fun selectOrder(position: Int) {
        view.sendOrderResult(requestKey, position)
        view.dismissAllowingStateLoss()
    }

    /** The sheet has no screen id of its own; events go under the empty id. */
    fun getScreenId(): String = ""

    private fun displayNames(screenType: OrderViewScreenType): List<String> = when (screenType) {
        OrderViewScreenType.TITLE_LIST_ORDER -> SortOrder.values().sortedBy { it.value }.map { it.label }
        OrderViewScreenType.NEXT_VOLUME_ORDER -> NextVolumeDisplayType.values().sortedBy { it.getOrderValue() }.map {
            when (it) {
                NextVolumeDisplayType.RECOMMENDED_NEW_BOOK -> "あなたへのおすすめ新刊"
                NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK -> "フォロー中シリーズの新刊"
            }
        }
    }

    private companion object {
        const val TITLE = "並び替え"
    }
}
