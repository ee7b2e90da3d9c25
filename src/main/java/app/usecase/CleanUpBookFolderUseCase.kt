/*
 * Moves book files between the LISMO/book and LISMO/book/other folders on both internal and
 * external storage, but only when the first-start preference flag is true. The order is fixed:
 * files that the finder returns for LISMO/book/other with the "mnh" argument are moved up into
 * LISMO/book first, then files that the not-mnh finder returns for LISMO/book are moved down into
 * LISMO/book/other. Each step runs once for internal storage and once for external storage.
 */
package app.usecase

import app.preference.PreferenceKeys
import app.repository.FileManager
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class CleanUpBookFolderUseCase constructor(
    private val preferenceRepository: PreferenceStore,
    private val fileIORepository: FileManager
) {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Returns true when the flag was set and all four moves were issued, false otherwise. The
     * trace is stopped separately on each return path, so any new return must also stop it.
     */
    fun cleanUpBookFolder(): Boolean {
        performanceMonitor.startTrace("CleanUpBookFolderUseCase#cleanUpBookFolder")
        if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)) {
            fileIORepository.moveFilesInternal(
                fileIORepository.findFilesInternal("LISMO/book/other", emptyList(), "mnh"),
                "LISMO/book"
            )
            fileIORepository.moveFilesExternal(
                fileIORepository.findFilesExternal("LISMO/book/other", emptyList(), "mnh"),
                "LISMO/book"
            )
            fileIORepository.moveFilesInternal(
                fileIORepository.findFilesNotMnhInternal("LISMO/book"),
                "LISMO/book/other"
            )
            fileIORepository.moveFilesExternal(
                fileIORepository.findFilesNotMnhExternal("LISMO/book"),
                "LISMO/book/other"
            )
            performanceMonitor.stopTrace("CleanUpBookFolderUseCase#cleanUpBookFolder")
            return true
        }
        performanceMonitor.stopTrace("CleanUpBookFolderUseCase#cleanUpBookFolder")
        return false
    }

}
