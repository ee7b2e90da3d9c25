/*
 * Keeps the working set of read-status filters chosen on the read-type input screen and renders
 * three fixed rows from it. initialize seeds the set from a saved bundle or the caller's list and
 * shows the rows. toggleReadType edits the set. confirmSelection passes a sorted copy to the
 * activity and goes back. saveState writes a sorted copy under the key that initialize reads on
 * restore.
 */
package com.lanretix.android.lismobookstore.scene.input

import android.os.Build
import android.os.Bundle
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.input.view.InputReadTypeActivity
import app.usecase.MonitorPerformanceUseCase
class ReadTypeFilterPresenter(
    private val view: InputReadTypeActivity,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase
) {

    /**
     * Entries are matched by code. Order only matters when confirmSelection or saveState sorts
     * them.
     */
    private val selectedReadTypes = mutableListOf<ReadTypeItemViewModel>()

    private var readTypeCallback: InputReadTypeActivity.ReadTypeCallback? = null

    fun initialize(
        selectedReadTypeList: List<ReadTypeItemViewModel>,
        readTypeCallback: InputReadTypeActivity.ReadTypeCallback?,
        savedInstanceState: Bundle?
    ) {
        // The start and stop calls bracket the restore-and-render work of initialize.
        monitorPerformanceUseCase.startMonitoring(MonitorPerformanceUseCase.Screen.TITLE_FILTER_READ_STATUS)
        if (savedInstanceState != null) {
            // API 33 and above use the typed overload; older versions use the deprecated one. A
            // missing key yields null and falls back to the caller's list.
            val readTypeRestoreList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelableArrayList(
                    KEY_READ_TYPE,
                    ReadTypeItemViewModel::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelableArrayList(KEY_READ_TYPE)
            } ?: selectedReadTypeList
            // addAll appends, so calling initialize again would add to entries already present.
            selectedReadTypes.addAll(readTypeRestoreList)

        } else {
            selectedReadTypes.addAll(selectedReadTypeList)
        }
        view.showReadTypeItems(buildReadTypeItems(selectedReadTypes))
        this.readTypeCallback = readTypeCallback
        monitorPerformanceUseCase.stopMonitoring(MonitorPerformanceUseCase.Screen.TITLE_FILTER_READ_STATUS)
    }

    /**
     * Always returns unread, reading, read in that order, each carrying its enum ordinal as order.
     * A row is selected when any entry in selectedList shares its code, so duplicates are
     * harmless. For example, selectedList [Read] gives unread false, reading false, read true.
     */
    fun buildReadTypeItems(selectedList: List<ReadTypeItemViewModel>) : List<ReadTypeItemViewModel> {
        val readTypes = mutableListOf<ReadTypeItemViewModel>()

        val unReadTitle = view.getString(R.string.garrano_input_read_type_unread)
        val unReadCode = ReadTypeItemViewModel.ReadStatus.UnRead.code
        val unReadSelected = selectedList.any{it.code == ReadTypeItemViewModel.ReadStatus.UnRead.code}
        val unReadItem = ReadTypeItemViewModel(unReadTitle, unReadCode, unReadSelected, ReadTypeItemViewModel.ReadStatus.UnRead.ordinal)

        val readingTitle = view.getString(R.string.garrano_input_read_type_reading)
        val readingCode = ReadTypeItemViewModel.ReadStatus.Reading.code
        val readingSelected = selectedList.any{it.code == ReadTypeItemViewModel.ReadStatus.Reading.code}
        val readingItem = ReadTypeItemViewModel(readingTitle, readingCode, readingSelected, ReadTypeItemViewModel.ReadStatus.Reading.ordinal)

        val readTitle = view.getString(R.string.garrano_input_read_type_read)
        val readCode = ReadTypeItemViewModel.ReadStatus.Read.code
        val readSelected = selectedList.any{it.code == ReadTypeItemViewModel.ReadStatus.Read.code}
        val readItem = ReadTypeItemViewModel(readTitle, readCode, readSelected, ReadTypeItemViewModel.ReadStatus.Read.ordinal)

        readTypes.add(unReadItem)
        readTypes.add(readingItem)
        readTypes.add(readItem)

        return readTypes
    }

    /**
     * Compares by order; compareValues places nulls before non-null values.
     */
    class ReadTypeOrderComparator : Comparator<ReadTypeItemViewModel?> {
        override fun compare(a: ReadTypeItemViewModel?, b: ReadTypeItemViewModel?): Int {
            return compareValues(a?.order, b?.order)
        }
    }

    /**
     * Same ordering as ReadTypeOrderComparator, applied to the saved-state copy.
     */
    class ReadTypeSaveComparator : Comparator<ReadTypeItemViewModel?> {
        override fun compare(a: ReadTypeItemViewModel?, b: ReadTypeItemViewModel?): Int {
            return compareValues(a?.order, b?.order)
        }
    }

    fun getScreenId(): String {
        return SCREEN_ID
    }

    /**
     * If the code is already selected, only the last matching entry is removed; otherwise the
     * given item is appended. For example, [UnRead] toggled with UnRead gives [], and toggled with
     * Read gives [UnRead, Read].
     */
    fun toggleReadType(readTypeItemViewModel: ReadTypeItemViewModel) {
        val selectedCodes = selectedReadTypes.map { it.code }
        if (selectedCodes.contains(readTypeItemViewModel.code)) {
            val removeItem = selectedReadTypes.findLast { it.code == readTypeItemViewModel.code }
            if (removeItem != null) {
                selectedReadTypes.remove(removeItem)
            }
        } else {
            selectedReadTypes.add(readTypeItemViewModel)
        }
    }

    fun confirmSelection() {
        // Sorting by order hands over the list in row order regardless of tap order, before the
        // back press closes the screen.
        view.setSelectedReadTypes(ArrayList(selectedReadTypes.sortedWith(ReadTypeOrderComparator())))
        view.onBackPressedDispatcher.onBackPressed()
    }

    fun goBack() {
        view.onBackPressedDispatcher.onBackPressed()
    }

    fun saveState(outState: Bundle) {
        outState.putParcelableArrayList(KEY_READ_TYPE, ArrayList(selectedReadTypes.sortedWith(ReadTypeSaveComparator())))
    }

    companion object {
        private const val KEY_READ_TYPE = "key_input_read_type"
        private const val SCREEN_ID = "1030210059"
    }
}
