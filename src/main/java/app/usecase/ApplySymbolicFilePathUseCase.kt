/*
 * Converts every stored item's file path from symbolic to actual form, gated by a boolean
 * preference. The method reads the preference, loads all items, converts and saves each one inside
 * a Completable, then stores true in the preference and emits true. It emits false without
 * touching any item when the preference reads false.
 */
package app.usecase

import app.preference.PreferenceKeys
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageFileManager
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class ApplySymbolicFilePathUseCase(
    private val preferenceRepository: PreferenceStore,
    private val itemSqlRepository: ItemRepository,
    private val fileRepository: StorageFileManager,
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun applySymbolicFilePath(): Single<Boolean> {
        return performanceMonitoring.monitorSingle(
            "ApplySymbolicFilePathUseCase#applySymbolicFilePath",
            method = {
                val applySymbolicFilePath =
                    preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_APPLY_SYMBOLIC_FILE_PATH)

                if (!applySymbolicFilePath) {
                    // When the preference is false, no items are read or written.
                    return@monitorSingle Single.just(false)
                }

                return@monitorSingle itemSqlRepository.getItemAsync()
                    .flatMapCompletable {
                        // Completable.create passes an exception from the conversion or the update
                        // to onError, so a failure stops the loop and the preference write below
                        // is skipped.
                        Completable.create { emitter ->
                            for (item in it) {
                                // A null path stays null, and only non-null paths go through the
                                // conversion.
                                item.filePath =
                                    if (item.filePath == null) null
                                    else fileRepository.convertSymbolicPathToActualPath(item.filePath!!)
                                itemSqlRepository.updateItemEntity(item)
                            }

                            preferenceRepository.setPrefBoolean(
                                PreferenceKeys.PREF_NAME_APPLY_SYMBOLIC_FILE_PATH,
                                true
                            )

                            emitter.onComplete()
                        }
                    }
                    .andThen(Single.just(true))
            }
        )
    }
}
