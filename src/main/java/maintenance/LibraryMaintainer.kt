/*
 * Runs library maintenance steps one after another on the calling thread, blocking on each use
 * case. The order is: delete the download cache, apply symbolic paths, clean up book folders,
 * reorder shelves, log the three results, and deliver push info.
 */
package maintenance

import app.usecase.ApplySymbolicFilePathUseCase
import app.usecase.CleanUpBookFolderUseCase
import app.usecase.DeleteDownloadCacheUseCase
import app.usecase.PushInfoUseCase
import app.usecase.UpdateShelfOrderUseCase
import app.util.LogUtils
import java.io.IOException

/**
 * ライブラリメンテナンスを統括するクラス。
 *
 * 書籍の整合性やキャッシュ管理、棚の更新などを実行する。
 *
 * UseCase: 各種ユースケースを使用してビジネスロジックを委譲
 */
class LibraryMaintainer(
    val deleteDownloadCacheUseCase: DeleteDownloadCacheUseCase,
    val applySymbolicFilePathUseCase: ApplySymbolicFilePathUseCase,
    val cleanUpBookFolderUseCase: CleanUpBookFolderUseCase,
    val deliverPushInfoUseCase: PushInfoUseCase,
    val firstShelfUpdateUseCase: UpdateShelfOrderUseCase,
) {

    /**
     * 一連のライブラリメンテナンス処理を実行する。
     *
     * 各処理の詳細は UseCase に委譲される
     */
    @Throws(IOException::class)
    fun runMaintenance() {

        // blockingGet rethrows a failure here, which stops all later steps.
        val deleteResult = deleteDownloadCacheUseCase.deleteDownloadCache().blockingGet()

        val applyResult = applySymbolicFilePathUseCase.applySymbolicFilePath().blockingGet()

        val cleanUpResult = cleanUpBookFolderUseCase.cleanUpBookFolder()

        // Runs after the folder cleanup has finished.
        firstShelfUpdateUseCase.reorderShelves()

        LogUtils.logMessage("UpdatePresenter# deleteResult:$deleteResult, applyResult:$applyResult, cleanUpResult:$cleanUpResult")

        // onErrorComplete turns a push delivery failure into completion, so only the earlier steps
        // can make runMaintenance throw.
        deliverPushInfoUseCase.deliverPushInfo().onErrorComplete().blockingAwait()
    }

}
