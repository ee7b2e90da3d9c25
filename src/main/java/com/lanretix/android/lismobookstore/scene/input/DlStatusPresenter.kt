/*
 * Drives the download-status picker screen: it builds the three fixed status choices, tracks which
 * single status is selected, and on confirm hands that choice to the activity before navigating
 * back. onViewCreated must run first, since it seeds the selection from saved state or from the
 * caller's argument and pushes the item list to the view. saveState writes the selection under the
 * same Bundle key that onViewCreated reads. With the SHELF launch pattern, onViewCreated also
 * brackets that setup with start and stop calls on the performance monitor.
 */
package com.lanretix.android.lismobookstore.scene.input

import android.os.Build
import android.os.Bundle
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.input.view.InputDlStatusActivity

class DlStatusPresenter(
    private val view: InputDlStatusActivity,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase
) {
    val screenId: String
        get() = "1030210060"

    /**
     * Single selection, replaced as a whole by onViewCreated and setSelectedDlStatus and compared
     * only by statusCode.
     */
    private var selectedDlStatus =
        DlStatusItemViewModel("", 0, 0)
    private var launchPattern: InputDlStatusActivity.LaunchPattern? = null

    /**
     * The order is fixed as downloaded, not yet downloaded, none. Each item's sort key is its enum
     * ordinal, so reordering the enum changes the keys.
     */
    fun buildItems(): List<DlStatusItemViewModel> =
        listOf(
            DlStatusItemViewModel(
                view.getString(R.string.garrano_input_dl_status_downloaded),
                DlStatusItemViewModel.DlStatusType.Downloaded.code,
                DlStatusItemViewModel.DlStatusType.Downloaded.ordinal
            ),
            DlStatusItemViewModel(
                view.getString(R.string.garrano_input_dl_status_not_yet_download),
                DlStatusItemViewModel.DlStatusType.NotYetDownload.code,
                DlStatusItemViewModel.DlStatusType.NotYetDownload.ordinal
            ),
            DlStatusItemViewModel(
                view.getString(R.string.garrano_input_dl_status_none),
                DlStatusItemViewModel.DlStatusType.None.code,
                DlStatusItemViewModel.DlStatusType.None.ordinal
            ),
        )

    /**
     * Only SHELF maps to a monitoring screen; null or any other pattern yields null, which makes
     * onViewCreated skip monitoring.
     */
    fun toFilterType(launchPattern: InputDlStatusActivity.LaunchPattern?): MonitorPerformanceUseCase.Screen? {
        var screen: MonitorPerformanceUseCase.Screen? = null
        when (launchPattern) {
            InputDlStatusActivity.LaunchPattern.SHELF -> {
                screen = MonitorPerformanceUseCase.Screen.TITLE_FILTER_DOWNLOAD
            }
            else -> {
                // NOP
            }
        }
        return screen
    }

    fun isSelectedStatus(dlStatus: DlStatusItemViewModel): Boolean {
        return dlStatus.statusCode == selectedDlStatus.statusCode
    }

    fun setSelectedDlStatus(dlStatus: DlStatusItemViewModel) {
        selectedDlStatus = dlStatus
    }

    fun goBack() {
        view.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Delivers the selection before triggering back navigation, so the result is handed over
     * first.
     */
    fun onConfirmClicked() {
        view.deliverSelectedDlStatus(selectedDlStatus)
        view.onBackPressedDispatcher.onBackPressed()
    }

    fun onViewCreated(
        selectedDlStatus: DlStatusItemViewModel,
        launchPattern: InputDlStatusActivity.LaunchPattern?,
        savedInstanceState: Bundle?
    ) {
        val filterType = toFilterType(launchPattern)
        if (filterType != null) {
            monitorPerformanceUseCase.startMonitoring(filterType)
        }
        // A saved Bundle entry takes precedence over the argument, so a recreated screen keeps the
        // choice the user made before it was recreated.
        this.selectedDlStatus =
            if (savedInstanceState != null) {
                val savedSelectedDlStatus =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        savedInstanceState.getParcelable(
                            "key_input_dl_status",
                            DlStatusItemViewModel::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        savedInstanceState.getParcelable<DlStatusItemViewModel>("key_input_dl_status")
                    }
                savedSelectedDlStatus ?: this.selectedDlStatus
            } else {
                selectedDlStatus
            }
        view.showDlStatusItems(buildItems())

        this.launchPattern = launchPattern
        val endScreen = toFilterType(launchPattern)
        if (endScreen != null) {
            monitorPerformanceUseCase.stopMonitoring(endScreen)
        }
    }

    fun saveState(outState: Bundle) {
        outState.putParcelable("key_input_dl_status", selectedDlStatus)
    }

    companion object {
        // NOP
    }
}
