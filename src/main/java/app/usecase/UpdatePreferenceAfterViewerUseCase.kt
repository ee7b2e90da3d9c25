/*
 * Updates viewer-related preferences through PreferenceStore when the viewer closes or the app is
 * finishing, wrapping each call in a performance trace.
 */
package app.usecase

import app.model.BookItem
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class UpdatePreferenceAfterViewerUseCase(
    private val preferenceRepository: PreferenceStore
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * ビューアを閉じた時に読んでいたアイテムIDとファイルIDを削除する。
     */
    fun deleteReadingItemIdAndFileId(bookItem: BookItem?) {
        performanceMonitor.startTrace("UpdatePreferenceAfterViewerUseCase#deleteReadingItemIdAndFileId")

        // Null when bookItem is null, which the check below treats as "clear unconditionally".
        val closingItemId = bookItem?.itemId

        // Clears when no item is given or when the stored id matches. For example, with 42 stored,
        // closing item 42 resets it, while closing item 7 leaves it.
        if (closingItemId == null ||
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID) == closingItemId.value
        ) {
            // Writes -1 rather than removing the key, while the file id is removed.
            preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, -1)
            preferenceRepository.removePref(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID)
        }

        performanceMonitor.stopTrace("UpdatePreferenceAfterViewerUseCase#deleteReadingItemIdAndFileId")
    }

    /**
     * アプリが終了したor終了中であることを設定する。
     */
    fun turnOnIsFinishedApplication() {
        performanceMonitor.startTrace("UpdatePreferenceAfterViewerUseCase#turnOnIsFinishedApplication")

        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_IS_FINISHED_APPLICATION, true)

        performanceMonitor.stopTrace("UpdatePreferenceAfterViewerUseCase#turnOnIsFinishedApplication")
    }
}
