/*
 * Reports external and internal free storage as text and tells whether a separate external storage
 * is mounted. Each method brackets its repository reads with startTrace and stopTrace using the
 * same tag. All three calls are synchronous and run on the calling thread.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.repository.PerformanceTracer
import app.repository.StorageFileManager
import app.repository.StorageInfo

class StorageFreeSpaceUseCase(
    private val storageRepository: StorageInfo,
    private val fileRepository: StorageFileManager
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getExternalStorageFreeSpace(): String {
        performanceMonitoringRepository.startTrace(
            TAG_GET_EXTERNAL_STORAGE_FREE_SPACE
        )

        val free = storageRepository.externalStorage

        // A positive byte count is shown in gibibytes with two decimals; for example, 3221225472
        // gives "3.00". Zero or a negative value is returned as plain integer text such as "0".
        // String.format uses the default locale here, so the decimal separator can be a comma.
        val size = if (0 < free) {
            String.format(
                "%.2f",
                free.toFloat() / (1024 * 1024 * 1024)
            )
        } else {
            free.toString()
        }

        performanceMonitoringRepository.stopTrace(TAG_GET_EXTERNAL_STORAGE_FREE_SPACE)

        return size
    }

    fun getInternalStorageFreeSpace(): String {
        performanceMonitoringRepository.startTrace(
            TAG_GET_INTERNAL_STORAGE_FREE_SPACE
        )

        val free = storageRepository.internalStorage

        // This is the same conversion as the external case; the divisor 1073741824 still fits in
        // an Int.
        val size = if (0 < free) {
            String.format(
                "%.2f",
                free.toFloat() / (1024 * 1024 * 1024)
            )
        } else {
            free.toString()
        }

        performanceMonitoringRepository.stopTrace(TAG_GET_INTERNAL_STORAGE_FREE_SPACE)

        return size
    }

    fun isExternalStorageMounted(): Boolean {
        performanceMonitoringRepository.startTrace(
            TAG_IS_EXTERNAL_STORAGE_MOUNTED
        )

        // The path comparison is case-sensitive. Identical internal and external paths mean there
        // is no separate storage, so the mount check is skipped and the result is false.
        val mounted =
            !storageRepository.internalSdPath.equals(
                storageRepository.externalSdPath,
                false
            ) &&
            fileRepository.isMounted(
                storageRepository.externalSdPath
            )

        performanceMonitoringRepository.stopTrace(TAG_IS_EXTERNAL_STORAGE_MOUNTED)

        return mounted
    }

    companion object {
        private const val TAG_GET_EXTERNAL_STORAGE_FREE_SPACE = "GetStorageFreeSpaceUseCase#getExternalStorageFree"
        private const val TAG_GET_INTERNAL_STORAGE_FREE_SPACE = "GetStorageFreeSpaceUseCase#getStorageFree"
        private const val TAG_IS_EXTERNAL_STORAGE_MOUNTED = "GetStorageFreeSpaceUseCase#isExternalStorageMounted"
    }
}
