/*
 * Scans the app's internal and external-SD folders for leftover content files and updates
 * storage-check preferences from what it finds. The book and private folders are filtered down to
 * .mnh files, and the work folders to .cache, .part and .tmp_mnh files. A folder whose path
 * StorageInfo returns as null counts as empty. checkContentsFileExists combines all six folders to
 * decide the dialog preferences. checkSdk29UpdateExternalFileExists looks only at the three
 * external-SD folders, and only when the SDK29 update preference is set.
 */
package app.usecase

import app.preference.PrefIntKey as IntPreferenceKeys
import app.preference.PreferenceKeys
import app.repository.FileManager
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageInfo
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import java.io.File

class Sdk30StorageCheckUseCase constructor(
    private val preferenceRepository: PreferenceStore,
    private val storageRepository: StorageInfo,
    private val fileIORepository: FileManager
) {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Turns the dialog-check flag off on every call, whatever is found. The show-dialog int is
     * written only when nothing is found, so otherwise it keeps its earlier value.
     */
    fun checkContentsFileExists() {
        performanceMonitor.startTrace("Sdk30StorageCheckUseCase#checkContentsFileExists")
        LogUtils.logMessage("6-3-1) Sdk30StorageCheckUseCase#checkContentsFileExists() start")
        // The two lists are kept apart, but only whether each is empty affects the result.
        val filesMnh = mutableListOf<File>()
        val filesCache = mutableListOf<File>()

        filesMnh.addAll(listInternalDownloadBookFiles())
        filesMnh.addAll(listInternalDownloadPrivateFiles())
        filesMnh.addAll(listExternalSdBookFiles())
        filesMnh.addAll(listExternalSdPrivateFiles())

        filesCache.addAll(listInternalWorkFiles())
        filesCache.addAll(listExternalSdWorkFiles())

        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_KEY_NEED_STORAGE_CHECK_SDK30_DIALOG,
            false
        )

        // Example: a single .part file in a work folder and no .mnh files leaves filesCache
        // non-empty, so the show-dialog value is not reset to 0.
        if (filesMnh.isEmpty() && filesCache.isEmpty()) {
            preferenceRepository.setPrefInt(IntPreferenceKeys.PREF_KEY_NEED_SHOW_DIALOG_SDK30, 0)
            LogUtils.logMessage("6-3-1) Sdk30StorageCheckUseCase#checkContentsFileExists() not found mnhFile and cacheFile")
        }
        LogUtils.logMessage("6-3-1) Sdk30StorageCheckUseCase#checkContentsFileExists() end")
        performanceMonitor.stopTrace("Sdk30StorageCheckUseCase#checkContentsFileExists")
    }

    fun checkSdk29UpdateExternalFileExists(): Boolean {
        performanceMonitor.startTrace("Sdk30StorageCheckUseCase#checkSdk29UpdateExternalFileExists")
        if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_IS_UPDATE_APP_SDK29_UNDER)) {
            // When the internal download path equals the external-SD book path, the "external"
            // scan would only re-read internal files, so it reports false. This also holds when
            // both paths are null.
            if (storageRepository.getInternalRootDownloadBookPath() == storageRepository.getExternalSdSecondBookPath()) {
                performanceMonitor.stopTrace("Sdk30StorageCheckUseCase#checkSdk29UpdateExternalFileExists")
                return false
            }

            val files = mutableListOf<File>()
            files.addAll(listExternalSdBookFiles())
            files.addAll(listExternalSdPrivateFiles())
            files.addAll(listExternalSdWorkFiles())
            performanceMonitor.stopTrace("Sdk30StorageCheckUseCase#checkSdk29UpdateExternalFileExists")
            // One matching file of any kind in any of the three external folders is enough to
            // return true.
            return files.isNotEmpty()
        }
        performanceMonitor.stopTrace("Sdk30StorageCheckUseCase#checkSdk29UpdateExternalFileExists")
        return false
    }

    fun listInternalWorkFiles(): List<File> {
        val internalRootWorkPath = storageRepository.getInternalRootWorkPath() ?: return emptyList()
        val files = fileIORepository.getFiles(internalRootWorkPath)
        return filterTempFiles(files)
    }

    /**
     * Each suffix check ignores case, so "a.CACHE" matches. "x.tmp_mnh" counts here but not in
     * filterMnhFiles, because it ends in "_mnh", not ".mnh". Files with other names are dropped,
     * and an empty input gives an empty list.
     */
    fun filterTempFiles(files: List<File>): List<File> {
        val tempFiles = mutableListOf<File>()
        for (file in files) {
            if (file.name.endsWith(".cache", true)) {
                tempFiles.add(file)
            } else if (file.name.endsWith(".part", true)) {
                tempFiles.add(file)
            } else if (file.name.endsWith(".tmp_mnh", true)) {
                tempFiles.add(file)
            }
        }
        return tempFiles
    }

    fun listExternalSdWorkFiles(): List<File> {
        val externalSdSecondWorkPath =
            storageRepository.getExternalSdSecondWorkPath() ?: return emptyList()
        val files = fileIORepository.getFiles(externalSdSecondWorkPath)
        return filterTempFiles(files)
    }

    fun listInternalDownloadBookFiles(): List<File> {
        val internalRootDownloadBookPath =
            storageRepository.getInternalRootDownloadBookPath() ?: return emptyList()
        val files = fileIORepository.getFiles(internalRootDownloadBookPath)
        return filterMnhFiles(files)
    }

    fun listInternalDownloadPrivateFiles(): List<File> {
        val internalRootDownloadPrivatePath =
            storageRepository.getInternalRootDownloadPrivatePath() ?: return emptyList()
        val files = fileIORepository.getFiles(internalRootDownloadPrivatePath)
        return filterMnhFiles(files)
    }

    fun listExternalSdBookFiles(): List<File> {
        val externalSdSecondBookPath =
            storageRepository.getExternalSdSecondBookPath() ?: return emptyList()
        val files = fileIORepository.getFiles(externalSdSecondBookPath)
        return filterMnhFiles(files)
    }

    fun listExternalSdPrivateFiles(): List<File> {
        val externalSdSecondPrivatePath =
            storageRepository.getExternalSdSecondPrivatePath() ?: return emptyList()
        val files = fileIORepository.getFiles(externalSdSecondPrivatePath)
        return filterMnhFiles(files)
    }

    /**
     * Case-insensitive match on the final suffix only: "b.MNH" is kept, while "b.mnh.part" is not.
     */
    fun filterMnhFiles(files: List<File>): List<File> {
        val mnhFiles = mutableListOf<File>()
        for (file in files) {
            if (file.name.endsWith(".mnh", true)) {
                mnhFiles.add(file)
            }
        }
        return mnhFiles
    }

}
