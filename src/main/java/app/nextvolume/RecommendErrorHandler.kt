package app.nextvolume

import app.type.CellSource
import app.usecase.MonitorPerformanceUseCase
import app.util.LogUtils

// 次巻依頼プロダクトの読み込みページ数を判断する処理
// onError処理
internal class RecommendErrorHandler(
    private val presenter: NextVolumeItemInfoPresenter,
    private val forYouNonEmptyFallback: Boolean,
    private val viewType: Int
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        // Every failure ends the request. Monitoring stops and the loading and requesting flags
        // are cleared before any UI change.
        NextVolumeItemInfoPresenter.getMonitorPerformanceUseCase(presenter).stopScreen(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
        NextVolumeItemInfoPresenter.setLoading(presenter, false)
        NextVolumeItemInfoPresenter.setRequesting(presenter, false)

        // The error is shown only when forYouNonEmptyFallback is false. Placeholders and the empty
        // message are shown either way.
        if (!forYouNonEmptyFallback) {
            NextVolumeItemInfoPresenter.getFragment(presenter).showError(t, errorType = 1)
        }
        NextVolumeItemInfoPresenter.fillPlaceholdersFor(presenter, CellSource.NEXT_VOLUME_FOR_YOU, false)
        NextVolumeItemInfoPresenter.getFragment(presenter).showMessage(
            NextVolumeItemInfoPresenter.getEmptyMessage(presenter, NextVolumeItemInfoPresenter.getDisplayType(presenter), viewType)
        )

        LogUtils.logCrash(t)
    }
}
