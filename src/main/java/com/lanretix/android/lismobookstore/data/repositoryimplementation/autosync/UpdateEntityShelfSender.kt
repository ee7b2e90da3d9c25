/*
 * Adapts sendUpdateShelfToServer into a function from one update entity to an ObservableSource of
 * String. It passes along the server shelf list and the Firebase parameters it holds.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.ObservableSource

/** 更新エンティティごとに本棚をサーバーに送る処理 */
internal class UpdateEntityShelfSender(
    private val allShelfOnServer: List<GetBookShelfListResponse.RetrievedData>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) : Function1<Entities.DirectoryUpdateEntity, ObservableSource<out String>> {
    /**
     * The Single from sendUpdateShelfToServer is turned into an Observable so it fits into an
     * Observable-based chain over the entities.
     */
    override fun invoke(updateEntity: Entities.DirectoryUpdateEntity) =
        SyncShelfRepositoryImpl.sendUpdateShelfToServer(updateEntity, allShelfOnServer, firebaseParam).toObservable()
}
