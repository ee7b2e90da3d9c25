package com.lanretix.android.lismobookstore.domain.usecase

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.preference.PrefIntKey
import app.repository.BookEntityRepository
import app.repository.FileManager
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageInfo
import app.usecase.Sdk30StorageCheckUseCase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.io.File

/**
 * Android 11 (SDK 30) のストレージ移行のデータ
 *
 * The books (.mnh) and work files that older versions kept in shared storage, found by
 * Sdk30StorageCheckUseCase, are moved into the app's own library folders (books) or removed (work
 * files). A moved book's item is pointed at its new place by updateMovedItemPaths; removeAids forgets the
 * moves once they are saved.
 */
class Sdk30MigrationDataUseCase(
    private val storageCheckUseCase: Sdk30StorageCheckUseCase,
    private val storageRepository: StorageInfo,
    private val fileIORepository: FileManager,
    private val bookEntityRepository: BookEntityRepository,
    private val preferenceRepository: PreferenceStore
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /** The new path of each moved book, by the AId of its item. */
    private val movedPaths = mutableMapOf<String, String>()

    /** One file to migrate: a book is moved to [destination], a work file (no destination) is removed. */
    class MigrationFile(val source: String, val destination: String?) : Parcelable {
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(source)
            parcel.writeString(destination)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<MigrationFile> {
            override fun createFromParcel(parcel: Parcel): MigrationFile = MigrationFile(parcel)
            override fun newArray(size: Int): Array<MigrationFile?> = arrayOfNulls(size)
        }
    }

    /** Books on the second external SD, to the SD's library folder. */
    fun getExternalFiles(): List<MigrationFile> =
        moveTo(storageCheckUseCase.listExternalSdBookFiles() + storageCheckUseCase.listExternalSdPrivateFiles(),
            storageRepository.externalLibraryDirectoryPath)

    /** Books of the internal shared book folder, to the internal library folder. */
    fun getInternalFiles(): List<MigrationFile> =
        moveTo(storageCheckUseCase.listInternalDownloadBookFiles(), storageRepository.internalLibraryDirectoryPath)

    /** Books of the internal shared download (private) folder, to the internal library folder. */
    fun getDownloadFiles(): List<MigrationFile> =
        moveTo(storageCheckUseCase.listInternalDownloadPrivateFiles(), storageRepository.internalLibraryDirectoryPath)

    /** Left-over work files (.cache, .part, .tmp_mnh): they are removed, not moved. */
    fun getTemporaryFiles(): List<MigrationFile> =
        (storageCheckUseCase.listInternalWorkFiles() + storageCheckUseCase.listExternalSdWorkFiles())
            .map { MigrationFile(it.path, null) }

    private fun moveTo(files: List<File>, folder: String?): List<MigrationFile> =
        if (folder == null) emptyList() else files.map { MigrationFile(it.path, File(folder, it.name).path) }

    /**
     * Moves (or removes) one file. The first value tells whether that worked, the second is the
     * AId of the moved book's item, when the database knows the book.
     */
    fun migrateFile(context: Context, migrationFile: MigrationFile): Single<Pair<Boolean, String?>> =
        Single.fromCallable {
            performanceMonitor.startTrace("Sdk30MigrationDataUseCase#moveToFile")
            val source = File(migrationFile.source)
            val destination = migrationFile.destination
            val result: Pair<Boolean, String?> = if (destination == null) {
                Pair(!source.exists() || source.delete(), null)
            } else {
                val target = File(destination)
                target.parentFile?.mkdirs()
                val moved = source.renameTo(target) || (copy(source, target) && source.delete())
                val aid = if (moved) bookEntityRepository.getItemByFilePath(source.path)?.aid else null
                aid?.let { movedPaths[it] = target.path }
                Pair(moved, aid)
            }
            performanceMonitor.stopTrace("Sdk30MigrationDataUseCase#moveToFile")
            result
        }

    private fun copy(source: File, target: File): Boolean = try {
        source.copyTo(target, overwrite = true)
        true
    } catch (e: Exception) {
        false
    }

    /** No more files are waiting: the migration dialog is no longer offered. */
    fun markMigrationDone() {
        performanceMonitor.startTrace("Sdk30MigrationDataUseCase#setNeedShowDialogSdk30")
        preferenceRepository.setPrefInt(PrefIntKey.PREF_KEY_NEED_SHOW_DIALOG_SDK30, 0)
        performanceMonitor.stopTrace("Sdk30MigrationDataUseCase#setNeedShowDialogSdk30")
    }

    /** Points the item of each moved book at the book's new place. */
    fun updateMovedItemPaths(aidList: List<AId>): Completable = Completable.fromAction {
        performanceMonitor.startTrace("Sdk30MigrationDataUseCase#syncItemDetail")
        for (aid in aidList) {
            val path = movedPaths[aid.value] ?: continue
            val item = bookEntityRepository.getItemByAid(aid.value).blockingGet()
            item.filePath = path
            bookEntityRepository.updateItem(item)
        }
        performanceMonitor.stopTrace("Sdk30MigrationDataUseCase#syncItemDetail")
    }

    /** Forgets the saved moves. */
    fun removeAids(aidList: List<AId>): Completable = Completable.fromAction {
        aidList.forEach { movedPaths.remove(it.value) }
    }
}
