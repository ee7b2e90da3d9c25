/*
 * Declares syncing item details for a list of AId values into a Single of CollectionId values,
 * plus a refresh of all title images.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncItemDetailRepositoryImpl.SaveBookInfoListener
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

interface ItemSyncService {
    /**
     * Returns a Set, so a CollectionId reached through several AIds appears once; listener and
     * rebuildDao may be null.
     */
    fun syncItemDetail(
        aidList: List<AId>,
        isRepairDbTask: Boolean,
        isAutoSyncTask: Boolean,
        listener: SaveBookInfoListener?,
        rebuildDao: Dao?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Set<CollectionId>>

    fun allTitleImageRefresh()
}
