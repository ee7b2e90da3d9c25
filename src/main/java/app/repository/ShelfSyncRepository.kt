/*
 * Declares shelf syncing in both directions between the database and the server. It also declares
 * paged fetches of unlimited and purchase history, and offset-based queries of collection ids to
 * sync. Every call returns an RxJava type, and the server-facing ones take a
 * FirebaseEventParameterRepositoryImpl.
 */
package app.repository

import app.model2.ShelfId
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchasedHistoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import java.util.Date
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface ShelfSyncRepository {
    fun sendShelfToServerInUpdateList(firebaseParam: FirebaseEventParameterRepositoryImpl): Completable
    /**
     * This overload names no shelf; the overload below targets one ShelfId with a nullable
     * updateKind.
     */
    fun syncShelfDbToServer(firebaseParam: FirebaseEventParameterRepositoryImpl): Completable
    //本棚情報サーバー同期：単一
    fun syncShelfDbToServer(shelfId: ShelfId, updateKind: ApiServiceEntity.ProcessClass2?, firebaseParam: FirebaseEventParameterRepositoryImpl):Completable
    /**
     * isRenewal has a default but comes before firebaseParam, so to omit it, firebaseParam must be
     * passed by name. May emit several pairs, one per saved shelf.
     */
    fun syncShelfServerToDb(isRenewal:Boolean = false,firebaseParam: FirebaseEventParameterRepositoryImpl): Observable<Pair<ShelfId, List<CollectionId>>>
    /**
     * This is the only sync call that takes no arguments at all, and it yields ShelfId values
     * rather than just completing.
     */
    fun syncShelfAppToDb(): Single<List<ShelfId>>

    /**
     * Both paged fetches take a start Date and an Int offset, so each call requests one page.
     */
    fun syncUnlimitedList(startDate: Date, offset: Int,firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUnlimitedResultResponse>
    fun fetchPurchasedHistory(startDate:Date, offset:Int,firebaseParam: FirebaseEventParameterRepositoryImpl):Single<GetPurchasedHistoryResponse>
    fun deleteShelfOnServer(
        shelfUuid : String,
        shelfId : Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ) : Single<String>
    /**
     * Each of the three id queries pairs an offset-based page getter with a count getter, letting
     * a caller read the count first and step the offset up to it.
     */
    fun getSyncTargetStarAndDirectoryDbCollectionId(offset : Int) : Single<List<String>>
    fun getSyncTargetStarAndDirectoryDbCount() : Single<Int>
    fun getSyncTargetAllDbCollectionId(offset : Int) : Single<List<String>>
    fun getSyncTargetAllDbCount() : Single<Int>
    fun getSyncCollectionIdNullAid(offset : Int) : Single<List<String>>
    fun getSyncCollectionIdNullAidCount() : Single<Int>
}
