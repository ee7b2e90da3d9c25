/*
 * Wraps the root detector in a Single, so the check runs each time the Single is subscribed to,
 * not when checkRootHacked is called.
 */
package app.usecase2

import app.repository.RootDetector
import app.util.LogUtils
import io.reactivex.rxjava3.core.Single

/**
 * Root化チェックをするユースケースクラス
 */
class CheckRootHackUseCase(private val rootHackedCheckRepository: RootDetector) {
    /**
     * Root化されてるかチェックする
     */
    fun checkRootHacked(): Single<Boolean> {
        LogUtils.logMessage("CheckRootHackUseCase#checkRootHacked()")
        return Single.create { it.onSuccess(rootHackedCheckRepository.isRootHacked()) }
    }
}
