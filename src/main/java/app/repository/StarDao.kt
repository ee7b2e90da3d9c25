package app.repository

import app.model.StarAction
import app.model.SyncStatus
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.StarEntity
import jb.b_2
import jb.v_2

/**
 * existsStar answers with a plain Boolean, unlike the list and count queries, so the result is
 * known when the call returns.
 */
interface StarDao {
    fun insertStar(star: StarEntity): b_2
    fun queryStarList(syncStatus: SyncStatus): v_2<List<StarEntity>>
    fun queryAllTitleCount(status: Int): v_2<Int>
    fun updateStar(star: StarEntity): b_2
    fun existsStar(collectionId: String, syncStatus: SyncStatus, operation: StarAction): Boolean
    fun removeStar(collectionId: String): b_2

    fun insertStar(starList: List<StarEntity>): b_2

    fun removeStar(syncStatus: SyncStatus): b_2

    fun removeAllStar(): b_2

    fun existAddedStar(collectionId: String): Boolean
}
