/*
 * Presenter for the recommendation settings screen. It builds one row per RecommendItem with that
 * item's stored on/off state. When a switch changes, it updates the row, saves the setting and
 * sends the matching analytics event. Going back is passed straight to the fragment.
 */
package app.setting2

import app.setting.RecommendItem
import app.setting.RecommendSettingAdapter.RecommendSettingData
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecommendSettingUseCase
import com.lanretix.android.lismobookstore.fragment.SettingRecommendFragment

class RecommendSettingPresenter(
    private val view: SettingRecommendFragment,
    private val recommendSettingUseCase: RecommendSettingUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    fun buildItems(): List<RecommendSettingData> {
        // The trace covers only the reading of every stored setting; stop is reached after the
        // loop has run over all items.
        monitorPerformanceUseCase.startTrace(MonitorPerformanceUseCase.Screen.EDIT_RECOMMEND)

        // Rows follow the declaration order of RecommendItem, and the list is presized to that
        // count.
        val items = RecommendItem.values()
        val recommendData = ArrayList<RecommendSettingData>(items.size)
        items.forEach {
            recommendData.add(
                RecommendSettingData(it, recommendSettingUseCase.getRecommendSetting(it))
            )
        }

        monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Screen.EDIT_RECOMMEND)
        return recommendData
    }

    fun backToSettings() {
        view.backToSettings()
    }

    fun updateRecommend(recommendData: RecommendSettingData, checkedState: Boolean) {
        // The row object is changed in place, so any list holding this row already sees the new
        // state before saving and tracking run.
        recommendData.isShow = checkedState
        recommendSettingUseCase.setRecommendSetting(recommendData.item, checkedState)
        // The event is sent for every toggle in either direction; checkedState is not passed to
        // it.
        trackRecommendEvent(recommendData)
    }

    private fun trackRecommendEvent(analyticsData: RecommendSettingData) {
        // Each item branch sends its own switch event through analyticsEventUseCase.
        when (analyticsData.item) {
            RecommendItem.NEW -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_NEW_RECOMMEND_YOU_SWITCH)
            RecommendItem.SEARCH_CRITERIA -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_SAVED_SEARCH_CRITERIA_SWITCH)
            RecommendItem.FOLLOW -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_FOLLOW_SERIES_SWITCH)
            RecommendItem.FOR_YOU -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_RECOMMEND_FOR_YOU_SWITCH)
            RecommendItem.SALE -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_SALE_SWITCH)
            RecommendItem.FREE -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_FREE_SWITCH)
            RecommendItem.WISH -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_WISH_SWITCH)
            RecommendItem.RANKING -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_RANKING_SWITCH)
            RecommendItem.UNLIMITED -> analyticsEventUseCase.sendEvent(AnalyticsEvent.EDIT_RECOMMEND_UNLIMITED_SWITCH)
        }
    }
}
