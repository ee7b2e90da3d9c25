/*
 * Declares read-history storage. Insert, update, single and full removal, and lookup of
 * ReadHistory are synchronous. Listing BrowseHistoryEntity rows, removing several at once and
 * posting them use Rx types.
 */
package app.repository

import app.model.ReadHistory
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.BrowseHistoryEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface ReadHistoryRepository {
    fun insertRead(history: ReadHistory)
    /**
     * Single removal keys on startDatetime alone, while queryRead also needs an aid.
     */
    fun removeRead(startDatetime: String)
    fun removeReadList(startDatetimeList: List<String>): Completable
    fun removeAll()
    fun updateRead(history: ReadHistory)
    fun queryRead(aid: AId, startDatetime: String): ReadHistory?
    fun queryAllRead(): Single<List<BrowseHistoryEntity>>
    fun postRead(num: Int, browseHistoryEntityList: List<BrowseHistoryEntity>, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable
}
