package app.util

import app.model2.FileId
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import jb.v_2
import jb.w_2

/**
 * ファイルIDから[AId]を作成するファクトリ
 */
object ContentIdFactory {
    /**
     * ファイルIDから[AId]を通知する[v_2]を作成します
     *
     * @param fileId ファイルID
     * @return [AId]を成功値として通知する[v_2]
     */
    fun createFileIdObservable(fileId: String): v_2<AId> {
        return v_2.e { emitFileId(fileId, it) }
    }

    /**
     * ファイルIDから[AId]を作成してemitterに通知します
     *
     * @param fileId ファイルID
     * @param emitter 通知先
     */
    fun emitFileId(fileId: String, emitter: w_2<AId>) {
        // Only StringIndexOutOfBoundsException from building FileId or AId goes to onError. Any
        // other exception propagates out of this method.
        try {
            // emitter.b()に作成したAIdを渡す
            emitter.b(AId(FileId(fileId)))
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
        // This is an exact suffix match: "abc_000" is a sample, while "abc_0001" and "abc_00" are
        // not.
        return fileId.endsWith("_000")
    }
}
