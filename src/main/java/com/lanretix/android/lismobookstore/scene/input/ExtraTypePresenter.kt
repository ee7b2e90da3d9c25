/*
 * Drives the extra-type filter screen, a multi-select list of three fixed kinds: without expired,
 * unlimited and completed. selectedItems is the shared state: onViewCreated fills it from saved
 * state or from the caller's list, toggleItem adds or removes entries by code, and
 * onConfirmClicked and saveState both emit it sorted by sortKey. The shown items are rebuilt from
 * the selection, and each one is flagged selected when a chosen entry has the same code. With the
 * SHELF launch pattern, onViewCreated wraps its setup in start and stop calls on the performance
 * monitor.
 */
package com.lanretix.android.lismobookstore.scene.input

import android.os.Build
import android.os.Bundle
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.input.view.InputExtraTypeActivity

class ExtraTypePresenter(
    private val view: InputExtraTypeActivity,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase
) {
    val screenId: String
        get() = "1030210061"

    /**
     * Membership is judged by code rather than by object equality, so entries with the same code
     * count as the same choice.
     */
    private val selectedItems: MutableList<ExtraTypeItemViewModel> = mutableListOf()
    private var launchPattern: InputExtraTypeActivity.LaunchPattern? = null

    /**
     * Selection flags come from the passed list rather than from selectedItems; an empty list
     * renders all three items unchecked.
     */
    fun buildItems(selectedList: List<ExtraTypeItemViewModel>): List<ExtraTypeItemViewModel> =
        listOf(
            ExtraTypeItemViewModel(
                view.getString(R.string.garrano_input_extra_type_without_expired),
                ExtraTypeItemViewModel.ExtraTypeKind.WithoutExpired.code,
                selectedList.any { it.code == ExtraTypeItemViewModel.ExtraTypeKind.WithoutExpired.code },
                ExtraTypeItemViewModel.ExtraTypeKind.WithoutExpired.ordinal
            ),
            ExtraTypeItemViewModel(
                view.getString(R.string.garrano_input_extra_type_unlimited),
                ExtraTypeItemViewModel.ExtraTypeKind.Unlimited.code,
                selectedList.any { it.code == ExtraTypeItemViewModel.ExtraTypeKind.Unlimited.code },
                ExtraTypeItemViewModel.ExtraTypeKind.Unlimited.ordinal
            ),
            ExtraTypeItemViewModel(
                view.getString(R.string.garrano_input_extra_type_completed),
                ExtraTypeItemViewModel.ExtraTypeKind.Completed.code,
                selectedList.any { it.code == ExtraTypeItemViewModel.ExtraTypeKind.Completed.code },
                ExtraTypeItemViewModel.ExtraTypeKind.Completed.ordinal
            ),
        )

    /**
     * Only SHELF yields a monitoring screen; every other pattern, including null, returns null.
     */
    fun toFilterType(launchPattern: InputExtraTypeActivity.LaunchPattern?): MonitorPerformanceUseCase.Screen? {
        var screen: MonitorPerformanceUseCase.Screen? = null
        when (launchPattern) {
            InputExtraTypeActivity.LaunchPattern.SHELF -> {
                screen = MonitorPerformanceUseCase.Screen.TITLE_FILTER_ADDITIONAL
            }
            else -> {
                // NOP
            }
        }
        return screen
    }

    /**
     * Toggles by code. Example: with [Unlimited], toggling Unlimited removes it and leaves [], and
     * toggling Completed then gives [Completed]. If several entries share a code, one toggle
     * removes only the last of them.
     */
    fun toggleItem(extraTypeItemViewModel: ExtraTypeItemViewModel) {
        if (selectedItems.map { it.code }.contains(extraTypeItemViewModel.code)) {
            val remove = selectedItems.findLast {
                it.code == extraTypeItemViewModel.code
            }
            if (remove != null) {
                selectedItems.remove(remove)
            }
        } else {
            selectedItems.add(extraTypeItemViewModel)
        }
    }

    fun goBack() {
        view.onBackPressedDispatcher.onBackPressed()
    }

    fun onConfirmClicked() {
        // Copies the selection into a sorted ArrayList, so the caller gets sortKey order instead
        // of tap order and cannot mutate selectedItems.
        view.deliverSelectedExtraTypes(ArrayList(selectedItems.sortedWith(ExtraTypeSortComparator())))
        view.onBackPressedDispatcher.onBackPressed()
    }

    fun onViewCreated(
        selectedExtraTypeList: List<ExtraTypeItemViewModel>,
        launchPattern: InputExtraTypeActivity.LaunchPattern?,
        savedInstanceState: Bundle?
    ) {
        val filterType = toFilterType(launchPattern)
        if (filterType != null) {
            monitorPerformanceUseCase.startMonitoring(filterType)
        }
        // Restored state wins over the caller's list, which is used only when the Bundle has no
        // entry under the key.
        if (savedInstanceState != null) {
            val savedExtraTypeList =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelableArrayList(
                        "key_input_extra_type",
                        ExtraTypeItemViewModel::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelableArrayList<ExtraTypeItemViewModel>("key_input_extra_type")
                }
            this.selectedItems.addAll(savedExtraTypeList ?: selectedExtraTypeList)
        } else {
            this.selectedItems.addAll(selectedExtraTypeList)
        }
        view.showExtraTypeItems(buildItems(this.selectedItems))

        this.launchPattern = launchPattern
        val endScreen = toFilterType(launchPattern)
        if (endScreen != null) {
            monitorPerformanceUseCase.stopMonitoring(endScreen)
        }
    }

    /**
     * Stored under the key that onViewCreated reads back, ordered by sortKey.
     */
    fun saveState(outState: Bundle) {
        outState.putParcelableArrayList(
            "key_input_extra_type",
            ArrayList(selectedItems.sortedWith(ExtraTypeStateComparator())))
    }

    private class ExtraTypeSortComparator : Comparator<ExtraTypeItemViewModel> {
        override fun compare(o1: ExtraTypeItemViewModel, o2: ExtraTypeItemViewModel): Int =
            compareValues(o1.sortKey, o2.sortKey)
    }

    private class ExtraTypeStateComparator : Comparator<ExtraTypeItemViewModel> {
        override fun compare(o1: ExtraTypeItemViewModel, o2: ExtraTypeItemViewModel): Int =
            compareValues(o1.sortKey, o2.sortKey)
    }

    companion object {
        // NOP
    }
}
