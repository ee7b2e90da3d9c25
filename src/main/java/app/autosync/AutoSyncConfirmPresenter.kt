/*
 * Records the user's choice on the auto-sync confirmation screen and updates the fragment to
 * match. Either button sets the confirmed flag, stores the agreement through the use case, changes
 * the view and then logs an analytics event. onResume reads the flag to decide whether to show the
 * bottom bar. Dismissing the dialog pops back to the root and clears the flag.
 */
package app.autosync

import announce.AnnounceAutoSyncFragment
import app.usecase.AgreeButtonClickUseCase
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.repository.PreferenceRepository
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import app.preference.PreferenceKeys
import ui.autosync.ConfirmAutoSyncFragment

class AutoSyncConfirmPresenter(
            private val view: ConfirmAutoSyncFragment,
            private val agreeButtonClickUseCase: AgreeButtonClickUseCase,
            private val analyticsUseCase: AnalyticsEvent,
            private val analyticsEventUseCase: AnalyticsEventUseCase,
            private val preferenceRepository: PreferenceRepository
) {

    /**
     * Stays true from either button click until onDialogDismissed resets it, so onResume skips the
     * bottom bar in between.
     */
    private var confirmed: Boolean = false

    fun onEnableAutoSyncClicked() {
        confirmed = true
        setAutoSyncEnabled(true)
        view.showFragment(AnnounceAutoSyncFragment.newInstance(), false)
        analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventName.CONFIRM_AUTO_SYNC_ENABLE_AUTO_SYNC)
    }

    fun onSetLaterClicked() {
        confirmed = true
        setAutoSyncEnabled(false)
        view.openDialog()
        analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventName.CONFIRM_AUTO_SYNC_SET_LATER)
    }

    fun trackAutoSyncConfirm() {
        analyticsUseCase.trackScreen(AnalyticsEvent.AnalyticsEvent.AUTO_SYNC_CONFIRM)
    }

    fun onResume() {
        // Only offer the settings menu when no choice was made and the fragment sits on the shelf
        if (!confirmed && view.activity is ShelfActivity) {
            view.showBottomBar()
        }
    }

    fun onDialogDismissed() {
        view.popToRoot()
        confirmed = false

    }

    fun setAutoSyncEnabled(enable: Boolean) {
        agreeButtonClickUseCase.setAutoSyncAgreed(enable)
    }

    /**
     * Writes a separate preference flag that neither button handler sets, so callers must invoke
     * it themselves.
     */
    fun markAutoSyncConfirmed() {
        preferenceRepository.setPrefBoolean(
                PreferenceKeys.PREF_NAME_AUTO_SYNC_CONFIRMED, true)
    }
}
