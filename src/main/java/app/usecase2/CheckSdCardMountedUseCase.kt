/*
 * Emits true when no SD card is inserted, reading the storage manager's flag each time the Single
 * is subscribed to rather than at call time.
 */
package app.usecase2

import app.repository.StorageFileManager
import app.util.LogUtils
import io.reactivex.rxjava3.core.Single

/**
 * SDカードがマウントされているか
 */
class CheckSdCardMountedUseCase(
    private val fileRepository: StorageFileManager,
) {

    fun checkSdCardNotMounted(): Single<Boolean> {
        LogUtils.logMessage("CheckSdCardMountedUseCase#checkSdCardMounted()")
        return Single.create { it.onSuccess(fileRepository.isSdCardInserted.not()) }
    }
}
