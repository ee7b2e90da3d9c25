/*
 * Gathers files whose names end in the .mnh extension from the internal and external storage
 * roots, looking in both the plain and the private file listing of each root, and loads a chosen
 * file into the database through the cache cleaner. Each lookup asks StorageInfo for a root path
 * and yields an empty list when that path is null; otherwise it lists the files through
 * FileManager and filters them by name. setupDatabaseFromMnhFile only gathers the four lists into
 * one, while loading is done one file at a time through loadMnhFileToDatabase. The class also
 * reads and clears first-start preference flags, and every public method except filterMnhFiles
 * runs inside a named PerformanceTracer monitor.
 */
package app.usecase

import app.preference.PreferenceKeys
import app.repository.CacheCleaner
import app.repository.FileManager
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import java.io.File

/**
 * Matched as a case-sensitive suffix of the whole name, so "a.MNH" and "a.mnh.bak" are left out.
 */
private const val MNH_FILE_EXTENSION = ".mnh"

class BuildDatabaseFromMnhFileUseCase(
    private val fileIORepository :FileManager,
    private val storageRepository :StorageInfo,
    private val preferenceRepository: PreferenceStore,
    private val repairRepository: CacheCleaner){

    /**
     * Bound directly to PerformanceMonitoringRepositoryImpl, not passed in through the
     * constructor, so it cannot be swapped by the caller.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getExternalStorageMnhFiles(): List<File> = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#getExternalStorageMnhFiles"){

        // The return@setMonitor leaves the lambda with the filtered list, so the elvis branch is
        // reached only when the path is null.
        storageRepository.getExternalSdPath()?.let {
            return@setMonitor filterMnhFiles(fileIORepository.getStorageFiles(it))
        }?: listOf()

    }

    /**
     * Uses the same external root as getExternalStorageMnhFiles, but lists it through
     * getStoragePrivateFiles.
     */
    fun getExternalPrivateMnhFiles(): List<File> = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#getExternalStoragePrivateMnhFiles")
    {

        storageRepository.getExternalSdPath()?.let {
            return@setMonitor filterMnhFiles(fileIORepository.getStoragePrivateFiles(it))
        }?: listOf()

    }

    fun getInternalStorageMnhFiles(): List<File> = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#getInternalStorageMnhFiles")
    {

        storageRepository.getInternalSdPath()?.let {
            return@setMonitor  filterMnhFiles(fileIORepository.getStorageFiles(it))
        }?: listOf()

    }

    /**
     * Pairs with getInternalStorageMnhFiles the same way the two external lookups pair, with
     * getStoragePrivateFiles on the internal root.
     */
    fun getInternalPrivateMnhFiles(): List<File> = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#getInternalStoragePrivateMnhFiles")
    {

        storageRepository.getInternalSdPath()?.let {
            return@setMonitor filterMnhFiles(fileIORepository.getStoragePrivateFiles(it))
        }?: listOf()
    }

    /**
     * Keeps input order and duplicates and returns a new list, which is empty for empty input; for
     * example [a.mnh, b.txt, c.mnh] gives [a.mnh, c.mnh].
     */
    fun filterMnhFiles(files : List<File>):List<File>{
        val outputList = mutableListOf<File>()
        files.forEach {
            if (it.name.endsWith(MNH_FILE_EXTENSION)){
                outputList.add(it)
            }
        }
        return outputList
    }

    fun isPrefRenewalFirstStart(): Boolean = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#isPrefRenewalFirstStart")
    {

        preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START)
    }

    /**
     * Hands over the path string rather than the File, and returns whatever loadEntityToDb
     * returns, passed through the monitor.
     */
    fun loadMnhFileToDatabase(mnhFile: File) = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#loadMnhFileToDatabase"){

           repairRepository.loadEntityToDb(mnhFile.path)

    }

    fun setPrefFirstStartOff() = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#setPrefFirstStartOff"){

        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START , false)

    }

    /**
     * Concatenates in a fixed order: internal, internal private, external, external private. A
     * file returned by two lookups appears twice, because nothing removes duplicates.
     */
    fun setupDatabaseFromMnhFile(): List<File>  = performanceMonitoring.setMonitor("BuildDatabaseFromMnhFileUseCase#setupDatabaseFromMnhFile"){
        val mnhDataFiles = mutableListOf<File>()
        mnhDataFiles.addAll(this.getInternalStorageMnhFiles())
        mnhDataFiles.addAll(this.getInternalPrivateMnhFiles())
        mnhDataFiles.addAll(this.getExternalStorageMnhFiles())
        mnhDataFiles.addAll(this.getExternalPrivateMnhFiles())
        return@setMonitor mnhDataFiles
    }
}
