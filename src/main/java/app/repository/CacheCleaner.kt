package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import app.model.ParseData
import java.io.File

interface CacheCleaner {
    fun deleteThumbnailCache(): Completable
    fun cleanupDb(items: List<AId>)
    fun cancel(command: Boolean)
    val isCancel: Boolean
    fun cleanupAndGetFileList(path: String): List<File>
    fun loadEntityToDb(fileName: String): Dao?
    /**
     * Both loadEntityToDb overloads return a nullable Dao. One reads from a file name, the other
     * from ParseData.
     */
    fun loadEntityToDb(parseData: ParseData): Dao?
}
