/*
 * Handles actions on the settings detail screen by changing local settings, opening dialogs or a
 * URL, tracking analytics events and sending results back through the fragment. showDetail fills
 * the toggle, divider and title from use case queries inside a performance measurement.
 * onConfirmResult routes dialog answers by integer request key, and onMigrationClick sends a
 * result under the same key as the migration branch there. The refresh methods only switch the
 * title's visibility.
 */
package app.setting2

import app.dialog.DialogAction
import app.settingdetail.SettingDetailFragment
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayPageDisplayModeUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.Sdk30CheckMigrationConfirmUseCase
import app.usecase.UpdateLocalSettingUseCase
import app.util.UrlProvider

class SettingDetailPresenter(
    private val view: SettingDetailFragment,
    private val displayPageDisplayModeUseCase: DisplayPageDisplayModeUseCase,
    private val updateLocalSettingUseCase: UpdateLocalSettingUseCase,
    private val sdk30CheckMigrationConfirmUseCase: Sdk30CheckMigrationConfirmUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {

    fun onCloseTutorial() {
        view.dismiss()
        analyticsEventUseCase.track(AnalyticsEvent.SETTING_CLOSE_TUTORIAL)
    }

    /**
     * The contract status check is flagged as needed before the login URL is opened.
     */
    fun onDeleteAccount() {
        updateLocalSettingUseCase.setAuIdContractStatusCheckNeeded(true)
        view.openUrl(UrlProvider.userInfoLoginUrl)
        analyticsEventUseCase.track(AnalyticsEvent.SETTING_DELETE_ACCOUNT)
    }

    fun onResetApp() {
        view.showDialogN0004()
        analyticsEventUseCase.track(AnalyticsEvent.SETTING_RESET_APP)
    }

    fun onLogout() {
        view.showDialogN0002()
        analyticsEventUseCase.track(AnalyticsEvent.SETTING_LOGOUT)
    }

    fun onViewerLightSelected() {
        // Light mode passes false to setPageDisplayMode, and normal mode passes true.
        updateLocalSettingUseCase.setPageDisplayMode(false)
        analyticsEventUseCase.track(AnalyticsEvent.SETTING_VIEWER_LIGHT)
    }

    fun onMigrationClick() {
        // Once migration is confirmed, a MIGRATION result is sent directly and the screen closes;
        // otherwise the confirmation dialog is shown.
        if (sdk30CheckMigrationConfirmUseCase.isMigrationConfirmed()) {
            view.sendSettingResult(73512492, "MIGRATION", false)
            view.dismiss()
        } else {
            view.showDialogN0075()
        }
    }

    fun onViewerNormalSelected() {
        updateLocalSettingUseCase.setPageDisplayMode(true)
        analyticsEventUseCase.track(AnalyticsEvent.SETTING_VIEWER_NORMAL)
    }

    fun onRepairShelf() {
        view.showDialogN0003()
        analyticsEventUseCase.track(AnalyticsEvent.SETTING_REPAIR_SHELF)
    }

    fun showDetail() {
        monitorPerformanceUseCase.startMeasure(MonitorPerformanceUseCase.Screen.SETTING_DETAIL)

        // The measurement wraps all the setting reads and view updates below.
        val isPagePageDisplayMode = displayPageDisplayModeUseCase.isPageDisplayMode()
        view.setToggleState(isPagePageDisplayMode)

        val isMigrationRequire = sdk30CheckMigrationConfirmUseCase.isMigrationRequired()
        view.setDividerVisible(isMigrationRequire)

        // The argument depends only on whether migration is required: 6 when required, 5
        // otherwise.
        view.setDeleteAccountTitle(if (isMigrationRequire) 6 else 5)

        monitorPerformanceUseCase.endMeasure(MonitorPerformanceUseCase.Screen.SETTING_DETAIL)
    }

    fun onConfirmResult(requestKey: Int, result: DialogAction?, bundle: Boolean) {
        // Keys not matched here are ignored. The Boolean argument is forwarded unchanged with the
        // action name.
        when (requestKey) {
            73512272 -> {
                if (result == DialogAction.LOGOUT) {
                    view.sendSettingResult(requestKey, result.name, bundle)
                    view.dismiss()
                }
            }

            // Both keys share one branch and close only on EXECUTE.
            73512273, 73512274 -> {
                if (result == DialogAction.EXECUTE) {
                    view.sendSettingResult(requestKey, result.name, bundle)
                    view.dismiss()
                }
            }

            73512492 -> {
                // A result is always forwarded for the migration key, with an empty name when the
                // action is null, but the screen closes only on MIGRATION.
                view.sendSettingResult(requestKey, result?.name ?: "", bundle)
                if (result == DialogAction.MIGRATION) {
                    view.dismiss()
                }
            }
        }
    }

    fun enableRefresh() {
        view.setTitleVisible(true)
    }

    fun disableRefresh() {
        view.setTitleVisible(false)
    }

    fun trackPullToRefresh() = analyticsEventUseCase.track(AnalyticsEvent.SETTING_PULL_TO_REFRESH)
}
