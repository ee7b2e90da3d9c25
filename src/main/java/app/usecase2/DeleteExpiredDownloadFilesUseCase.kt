/*
 * Runs the automatic deletion of expired items as a Completable whose errors are turned into
 * normal completion.
 */
package app.usecase2

import app.usecase.DeleteExpireItemUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class DeleteExpiredDownloadFilesUseCase(
    private val deleteExpireItemUseCase: DeleteExpireItemUseCase
) {
    fun deleteExpiredFiles(): Completable {
        LogUtils.logMessage("DeleteExpiredDownloadFilesUseCase#deleteExpiredFiles()")
        return deleteExpireItemUseCase.autoDelete()
            .onErrorComplete()
    }
}
