/*
 * Wraps creation of an AId from a file ID string in an RxJava Single and tests whether a file ID
 * names a sample file.
 */
package app.util

import app.model2.FileId
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * ファイルIDから[AId]を作成するファクトリ
 */
object ContentIdFactory {
    /**
     * ファイルIDから[AId]を通知する[Single]を作成します
     *
     * @param fileId ファイルID
     * @return [AId]を成功値として通知する[Single]
     */
    fun createFileIdObservable(fileId: String): Single<AId> {
        // Single.create defers the work until subscription, so each subscriber builds its own AId.
        return Single.create { emitFileId(fileId, it) }
    }

    /**
     * ファイルIDから[AId]を作成してemitterに通知します
     *
     * @param fileId ファイルID
     * @param emitter 通知先
     */
    fun emitFileId(fileId: String, emitter: SingleEmitter<AId>) {
        // A StringIndexOutOfBoundsException from building the IDs is delivered to subscribers as
        // an error instead of a value.
        try {
            // emitter.onSuccess()に作成したAIdを渡す
            emitter.onSuccess(AId(FileId(fileId)))
        } catch (e: StringIndexOutOfBoundsException) {
            // 例外の場合は、emitter.onError()にthrowableをセット
            emitter.onError(e)
        }
    }

    /**
     * ファイルIDが"_000"で終わる場合はサンプルファイルとみなす
     */
    @JvmStatic
    fun isSampleFile(fileId: String): Boolean {
        // This is an exact, case-sensitive suffix test: "abc_000" is true and "abc_0001" is false.
        return fileId.endsWith("_000")
    }
}
