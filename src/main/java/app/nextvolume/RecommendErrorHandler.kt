/*
 * Ends a failed recommendation load: stops performance monitoring, clears both loading flags,
 * shows the empty placeholder and message, and logs the crash.
 */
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
        presenter.monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
        presenter.isLoading = false
        presenter.isRequesting = false

        // The API error dialog is skipped when forYouNonEmptyFallback is true; the placeholders
        // and message are still shown.
        if (!forYouNonEmptyFallback) {
            presenter.fragment.showApiErrorDialog(t, messageId = NextVolumeItemInfoPresenter.ERROR_ID_CLOSE)
        }
        presenter.fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOR_YOU, false)
        presenter.fragment.showMessage(
            presenter.getMessage(presenter.getDisplayType(), viewType)
        )

        // Logging runs last, after the UI has been updated.
        LogUtils.logCrash(t)
    }
}
