/*
 * Keeps bookshelves in step between the server's bookshelf API and the local database, in both
 * directions. Downloads fetch the server's shelf list, pick which shelves to store, fetch each
 * shelf's detail one at a time and hand the result to SyncShelfDbWriter. Uploads turn shelves or
 * pending DirectoryUpdateEntity rows into requests and compare them with a freshly fetched server
 * list, so default shelves already on the server are not added again. Each update that was sent is
 * dropped from the pending list, and the rest are written back to the database, whether the run
 * succeeds or fails. init must run first, because it fills the repository fields and builds the
 * default-shelf list that the comparisons read.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import android.annotation.SuppressLint
import android.text.TextUtils

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchasedHistoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryCategoryRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryKeywordRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

import app.model2.ShelfId
import app.preference.PreferenceKeys
import app.repository.BookStoreApi
import app.repository.CategoryRepository
import app.repository.DirectoryCategoryRepository
import app.repository.DirectoryKeywordRepository
import app.repository.DirectoryTitleRepository
import app.repository.DirectoryUpdateDao
import app.repository.ResourceProvider
import app.repository.PreferenceStore
import app.repository.ShelfRepository
import app.repository.ShelfSyncRepository
import app.util.LogUtils

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date

/**
 * A singleton, so the repository fields and defaultShelfList set by init are shared by every
 * caller of this object.
 */
object SyncShelfRepositoryImpl : BaseApiRepository(), ShelfSyncRepository {
    /**
     * Page size passed as the limit for the unlimited-list and purchase-history API pages and for
     * the null-item collection ID query.
     */
    private const val LIMIT_DATA_NUM = 25
    /**
     * Limit passed to both sync-target collection ID queries, so each of those pages holds at most
     * one ID.
     */
    private const val LIMIT_COLLECTION_ID_DATA_NUM = 1
    /**
     * Stays empty until createDefaultShelfList succeeds, and while it is empty isDefaultShelf
     * returns false for every shelf.
     */
    private var defaultShelfList = listOf<Entities.ShelfEntity>()
    /**
     * Builds shelf entities and condition strings for both the default list and the server
     * comparisons; it stays null until init.
     */
    internal var updateShelfRepository: ShelfRepository? = null
    internal var directoryUpdateRepository: DirectoryUpdateDao? = null
    internal var directoryTitleRepository: DirectoryTitleRepository? = null
    internal var directoryCategoryRepository: DirectoryCategoryRepository? = null
    internal var directoryKeywordRepository: DirectoryKeywordRepository? = null
    /**
     * Read only by syncUnlimitedList to choose the course type.
     */
    private var preferenceRepository: PreferenceStore? = null
    /**
     * Supplies the string resources for the names and filter labels of the default shelves.
     */
    private var resourceRepository: ResourceProvider? = null
    /**
     * Resolves category IDs into category lists so that condition strings can be built for
     * comparison and conversion.
     */
    private var categoryRepository: CategoryRepository? = null

    /**
     * Initializes sync shelf repository.
     *
     * @param dao Data access object.
     * @param api Data communicate object.
     */

    override fun init(dao: Dao?, api: BookStoreApi?) {
        // Base setup runs first, and the concrete singletons are assigned after it.
        super.init(dao, api)

        updateShelfRepository = UpdateShelfRepositoryImpl
        directoryUpdateRepository = SqlDirectoryUpdateRepositoryImpl
        directoryTitleRepository = SqlDirectoryTitleRelationRepositoryImpl
        directoryCategoryRepository = SqlDirectoryCategoryRelationRepositoryImpl
        directoryKeywordRepository = SqlDirectoryKeywordRelationRepositoryImpl
        preferenceRepository = PreferenceRepositoryImpl
        resourceRepository = AppResourceRepositoryImpl
        categoryRepository = CategoryRepositoryImpl

        // Must come after the assignments above, because it returns early and leaves the list
        // empty when updateShelfRepository or resourceRepository is null.
        createDefaultShelfList()
    }

    /**
     * Syncs shelf from server to DB.
     *
     * @param isRenewal Needs rescanning.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return Observable with Pair(ShelfId, IdList for book). Emits an error if the API is not available.
     */

    @SuppressLint("CheckResult")
    override fun syncShelfServerToDb(isRenewal: Boolean, firebaseParam : FirebaseEventParameterRepositoryImpl): Observable<Pair<ShelfId, List<CollectionId>>> {
        // Date(0L) as updateDate asks for the whole shelf list rather than only recent changes.
        // Any API error is rewrapped as A460, and a null API yields the same code without a cause.
        // concatMap fetches one shelf detail at a time and keeps the server's order, so
        // SyncShelfDbWriter receives shelves in that order.
        return getApi()
            ?.getBookShelfList(
                sessionId,
                updateDate = Date(0L),
                firebaseParam = firebaseParam
            )
            ?.onErrorResumeNext { Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A460, it)) }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.toObservable()
            //Pick the shelves on server which should be stored
            ?.map { shelfListResponse ->
                val shelfListOnServer = shelfListResponse.retrievedData ?: emptyList()
                // A renewal processes every server shelf, including those already stored locally.
                if (isRenewal) {
                    shelfListOnServer
                } else {
                    // Matches server bookshelfId against local shelfUuid. For example, with A, B
                    // and C on the server and only B in the database, only A and C are fetched.
                    val shelfUuidListOnDb = getDao()?.getShelfList()?.map { it.shelfUuid } ?: emptyList()
                    shelfListOnServer.filter { it.bookshelfId !in shelfUuidListOnDb }
                }
            }
            //Flatten response for getting shelf detail information
            ?.flatMap { shelfResponseList ->
                Observable.fromIterable(shelfResponseList)
            }
            //Get detail information of shelf
            ?.concatMap { shelfResponse ->
                getShelfDetailFromServer(shelfResponse, firebaseParam).toObservable()
            }
            //Save result to DB (SyncShelfDbWriter: ShelfId(-1) and no collection IDs when the entry
            // cannot be converted)
            ?.map { SyncShelfDbWriter(isRenewal).invoke(it) }
            ?: Observable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A460))
    }

    /**
     * Syncs Shelf Db to server.
     *
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return Completable instance.
     */
    override fun syncShelfDbToServer(firebaseParam: FirebaseEventParameterRepositoryImpl): Completable = Single.create<List<Entities.DirectoryUpdateEntity>> { emitter ->
        emitter.onSuccess(getUpdateEntityFromShelfDb())
    }.flatMapCompletable { directoryUpdateEntityList ->
        sendShelfToServerInUpdateList(directoryUpdateEntityList, firebaseParam)
    }

    /**
     * Syncs shelf from DB to server.
     *
     * @param shelfId ID of shelf which should be synced.
     * @param updateKind Process code.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return Completable instance.
     */
    override fun syncShelfDbToServer(shelfId: ShelfId, updateKind: ApiServiceEntity.ProcessClass2?, firebaseParam: FirebaseEventParameterRepositoryImpl)
            : Completable = Single.create<List<Entities.DirectoryUpdateEntity>> { emitter ->
        val updateEntity = getUpdateEntityFromShelfDb(shelfId, updateKind)?.let {
            // A shelf ID that is not in the database gives an empty list, and the sender then
            // completes without calling the API.
            listOf(it)
        } ?: listOf()
        emitter.onSuccess(updateEntity)
    }.flatMapCompletable { directoryUpdateEntityList ->
        sendShelfToServerInUpdateList(directoryUpdateEntityList, firebaseParam)
    }

    /**
     * Syncs application Db to database.
     *
     * @return Single instances.
     */
    override fun syncShelfAppToDb(): Single<List<ShelfId>> = Single.create { emitter ->
        val shelfIdList = ArrayList<ShelfId>()
        // All titles are loaded once and filtered per shelf in memory by getTitleList.
        val allTitleList = getDao()?.getAllTitle() ?: listOf()
        // concatMapSingle sets this field just before its title list is emitted, and
        // concatMapCompletable reads it for that same list. The pairing holds because both steps
        // handle one shelf at a time.
        lateinit var currentShelf: Entities.ShelfEntity
        // Holds the subscription below so that it is disposed once a result or an error has been
        // passed to the emitter.
        val cDisposable = CompositeDisposable()
        // Every source here is Single.just or Completable.complete, so the chain can finish inside
        // subscribe.
        val disposable = getShelfEntityList()
            .flatMapObservable { shelfList -> Observable.fromIterable(shelfList) }
            .concatMapSingle { shelf ->
                currentShelf = shelf
                // Emits the titles whose shelfId equals this shelf's shelfId. The list can be
                // empty.
                getTitleList(allTitleList, shelf)
            }
            .concatMapCompletable { titleList ->
                val shelfId = currentShelf.shelfId
                // Only shelves that have an ID and at least one title are reported. For example,
                // with shelves 1 and 2 and titles only in shelf 2, the result is [ShelfId(2)].
                if (shelfId != null && titleList.isNotEmpty()) {
                    shelfIdList.add(ShelfId(shelfId))
                }
                Completable.complete()
            }
            .subscribe({
                LogUtils.logMessage("syncShelfAppToDb success")
                emitter.onSuccess(shelfIdList)
                cDisposable.dispose()
            }, { throwable ->
                emitter.onError(throwable)
                cDisposable.dispose()
            })
        // If the chain already finished inside subscribe, cDisposable is already disposed, and
        // RxJava disposes the added subscription right away.
        cDisposable.add(disposable)
    }

    /**
     * Syncs unlimited list.
     *
     * @param startDate start date.
     * @param offset Offset for paging.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return GetUnlimitedResultResponse.
     */
    override fun syncUnlimitedList(startDate: Date, offset: Int, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUnlimitedResultResponse> {
        // Subscribers to the magazine course get the MAGAZINE course type. A missing or false
        // preference, or a null preference repository, falls back to TOTAL.
        val courseType = if(preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) == true) {
            ApiServiceEntity.CourseType.MAGAZINE
        } else {
            ApiServiceEntity.CourseType.TOTAL
        }
        // Requests one page of LIMIT_DATA_NUM entries starting at offset. The flatMap passes the
        // response through unchanged, and a null API gives an error with a fixed result code.
        return getApi()?.getUnlimitedResult(
                sessionId,
                sortOrder = null,
                limitDataNum = LIMIT_DATA_NUM,
                offset = offset,
                strDate = startDate,
                courseType = courseType,
                firebaseParam = firebaseParam
        )?.flatMap { unlimitedResultResponse: GetUnlimitedResultResponse ->
            Single.just(unlimitedResultResponse)
        } ?: Single.error(ServerApiException(CoreApiResponse(), 49152))
    }

    /**
     * Gets purchased history.
     *
     * @param startDate Start date.
     * @param offset Offset for paging.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return GetPurchasedHistoryResponse.
     */
    override fun fetchPurchasedHistory(startDate: Date, offset: Int, firebaseParam: FirebaseEventParameterRepositoryImpl)
            : Single<GetPurchasedHistoryResponse> {
        // Same paging as syncUnlimitedList but without a course type. When the API is null, it
        // fails with its own fixed result code.
        return getApi()?.getPurchasedHistory(
                coreToken = sessionId,
                sortOrder = null,
                limitDataNum = LIMIT_DATA_NUM,
                offset = offset,
                strDate = startDate,
                firebaseParam = firebaseParam
        )?.flatMap { purchasedHistoryResponse: GetPurchasedHistoryResponse ->
            Single.just(purchasedHistoryResponse)
        } ?: Single.error(ServerApiException(CoreApiResponse(), 45056))
    }

    /**
     * Deletes shelf on server.
     *
     * @param shelfUuid UUID of shelf.
     * @param shelfId ID of shelf in DB.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return UUID of deleted shelf.
     */
    override fun deleteShelfOnServer(shelfUuid: String, shelfId: Int, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        // Only its bookshelfId is used, as the value emitted after a successful delete.
        val shelfListParameter = ApiServiceEntity.ShelfListParameter(shelfUuid)
        // Any API failure is rewrapped as A470. The pending update row is removed only after the
        // server has accepted the delete, so a failed delete leaves it in place.
        return getApi()?.setBookShelfList(
                sessionId,
                ApiServiceEntity.ProcessClass2.DELETE,
                listOf(ApiServiceEntity.ShelfListParameter(shelfUuid)),
                firebaseParam
        )?.onErrorResumeNext { throwable ->
            Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A470, throwable))
        }?.flatMap {
            // The pending update of the deleted shelf is no longer needed
            getDao()?.queryDirectoryUpdateByShelfId(shelfId)?.let { directoryUpdate ->
                getDao()?.deleteDirectoryUpdate(directoryUpdate)
            }
            // Emits the deleted shelf's UUID, falling back to shelfUuid if the parameter's
            // bookshelfId is null.
            Single.just(shelfListParameter.bookshelfId ?: shelfUuid)
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A470))
    }

    /**
     * Gets synced collectionID which itemID is null.
     *
     * @param offset Offset for paging.
     *
     * @return List of synced collection ID.
     */
    override fun getSyncCollectionIdNullAid(offset: Int): Single<List<String>> {
        // Pages of up to LIMIT_DATA_NUM IDs. With no DAO the result is an empty list.
        return getDao()?.queryCollectionIdNullItemAid(offset, LIMIT_DATA_NUM) ?: Single.just(listOf())
    }

    /**
     * Gets count of synced collectionID which itemID is null.
     * @return Count of synced collection ID.
     */
    override fun getSyncCollectionIdNullAidCount(): Single<Int> = getDao()?.queryCollectionIdNullItemAidCount() ?: Single.just(0)

    /**
     * Gets list of synced collectionID in bookshelf and favorite.
     *
     * @param offset Offset for paging.
     *
     * @return List of synced collection ID.
     */
    override fun getSyncTargetStarAndDirectoryDbCollectionId(offset: Int): Single<List<String>> {
        // Pages of one ID each, because of LIMIT_COLLECTION_ID_DATA_NUM. With no DAO the result is
        // an empty list.
        return getDao()?.querySyncTargetStarAndDirectoryDbCollectionId(offset, LIMIT_COLLECTION_ID_DATA_NUM) ?: Single.just(listOf())
    }

    /**
     * Gets count of synced collectionID in bookshelf and favorite.
     *
     * @return Count of synced collection ID.
     */
    override fun getSyncTargetStarAndDirectoryDbCount(): Single<Int> = getDao()?.querySyncTargetStarAndDirectoryDbCount() ?: Single.just(0)

    /**
     * Gets list of DB synced collectionID.
     * @param offset Offset for paging.
     *
     * @return List of synced collection ID.
     */
    override fun getSyncTargetAllDbCollectionId(offset: Int): Single<List<String>> {
        // Same one-ID paging as the star-and-directory query, but over all sync targets in the
        // database.
        return getDao()?.querySyncTargetAllDbCollectionId(offset, LIMIT_COLLECTION_ID_DATA_NUM) ?: Single.just(listOf())
    }

    /**
     * Gets count of DB all synced collectionID.
     *
     * @return Count of synced collection ID.
     */
    override fun getSyncTargetAllDbCount(): Single<Int> = getDao()?.querySyncTargetAllDbCount() ?: Single.just(0)

    /**
     * Sends shelf records in local database to server.
     *
     * @param firebaseParam Firebase event parameters
     *
     * @return Completable instance.
     */
    override fun sendShelfToServerInUpdateList(firebaseParam: FirebaseEventParameterRepositoryImpl)
            : Completable = Single.create<List<Entities.DirectoryUpdateEntity>> { emitter ->
        val result = getDao()?.queryDirectoryUpdateAllList() ?: listOf()
        // Sends every pending update row. With no DAO the list is empty, so the send completes
        // without contacting the server.
        emitter.onSuccess(result)
    }.flatMapCompletable { directoryUpdateEntityList ->
        sendShelfToServerInUpdateList(directoryUpdateEntityList, firebaseParam)
    }

    /**
     * Shared sender behind both syncShelfDbToServer variants and the parameterless
     * sendShelfToServerInUpdateList. Any update that is not confirmed as sent is written back as
     * pending.
     */
    internal fun sendShelfToServerInUpdateList(directoryUpdateEntityList: List<Entities.DirectoryUpdateEntity>?, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {
        // A null or empty list completes at once, without a server call and without touching the
        // database.
        return if (!directoryUpdateEntityList.isNullOrEmpty()) {
            // A working copy. Each entity that is sent successfully is removed from it, and
            // whatever remains is stored again at the end.
            val updateEntityDbList = ArrayList(directoryUpdateEntityList)
            // Filled once from a single shelf-list fetch, and then read by every update in this
            // run when default shelves are checked.
            val allShelfOnServer = mutableListOf<GetBookShelfListResponse.RetrievedData>()
            // If the API is null, the call fails with A140 before anything is sent or stored.
            getApi()?.getBookShelfList(
                sessionId,
                updateDate = Date(0L),
                firebaseParam = firebaseParam
            )?.onErrorResumeNext { Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A460, it)) }
                // Keep the shelves on server for comparison and send every pending update
                ?.flatMapObservable { shelfListResponse ->
                    allShelfOnServer.addAll(shelfListResponse.retrievedData ?: emptyList())
                    // Updates are sent one at a time in list order. The first failure stops the
                    // rest, and they stay in the working copy.
                    Observable.fromIterable(directoryUpdateEntityList)
                }
                ?.concatMap { updateEntity ->
                    sendUpdateShelfToServer(updateEntity, allShelfOnServer, firebaseParam)
                        .map { updateEntity }
                        .toObservable()
                }
                // Entities that were sent need not be kept
                ?.flatMapCompletable { sentEntity ->
                    updateEntityDbList.remove(sentEntity)
                    // remove drops the first element equal to the sent entity.
                    Completable.complete()
                }
                ?.andThen(CompletableSource { emitter ->
                    storeUpdateShelfEntity(updateEntityDbList)
                    // On success, the unsent remainder is written back. For example, with three
                    // updates that all succeed, nothing is stored.
                    emitter.onComplete()
                })
                ?.onErrorResumeNext { throwable ->
                    storeUpdateShelfEntity(updateEntityDbList)
                    // The remainder is also stored on failure, and then the error is passed on.
                    // For example, if the second of three updates fails, the second and third are
                    // stored again.
                    Completable.error(throwable)
                }
                ?: Completable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A140))
        } else {
            // An empty list counts as success.
            Completable.complete()
        }
    }

    /**
     * Sends an update of shelf to server, or deletes the shelf on server.
     *
     * @param updateEntity Update data of shelf.
     * @param allShelfOnServer List of shelf on server.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return UUID of shelf.
     */
    internal fun sendUpdateShelfToServer(updateEntity: Entities.DirectoryUpdateEntity, allShelfOnServer: List<GetBookShelfListResponse.RetrievedData>, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        // Any update_kind other than DELETE, including null, is treated as add or update.
        return if (updateEntity.update_kind != ApiServiceEntity.ProcessClass2.DELETE.value.toInt()) {
            // The shelf order is read from the database by shelf ID, and -1 is used when the ID is
            // null or no order is found.
            val bookshelfParameter = convertUpdateEntityToApiRequest(updateEntity, getDao()?.getShelfOrder(updateEntity.id ?: -1) ?: -1)

            // Splits the stored title list on the separator character that
            // convertShelfEntityToUpdateEntity joins with and drops empty pieces. For example,
            // "a", the separator twice, then "b" gives [a, b]. An empty string gives an empty list
            // rather than null, so a detail sync still runs.
            val collectionIdList = updateEntity.add_title_array?.split("\u0010")?.mapNotNull { collectionId ->
                if (collectionId.isNotEmpty()) {
                    CollectionId(collectionId)
                } else {
                    null
                }
            }

            // A null add_title_array gives a null list, so only the shelf itself is sent and no
            // detail request is made.
            sendUpdateShelfToServer(bookshelfParameter, collectionIdList, allShelfOnServer, firebaseParam)
        } else {
            // A missing UUID is sent as an empty string, and a missing database ID as -1.
            deleteShelfOnServer(updateEntity.shelf_uuid ?: "", updateEntity.id ?: -1, firebaseParam)
        }
    }

    /**
     * Sends updated shelf to server.
     * Check if the synced shelf is a default shelf and whether it already exists on the server.
     *
     * @param shelfListData Shelf data.
     * @param collectionList Collection IDs of the shelf.
     * @param allShelfOnServer List of shelf on server.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return UUID of shelf.
     */
    @SuppressLint("CheckResult")
    private fun sendUpdateShelfToServer(shelfListData: ApiServiceEntity.ShelfListParameter, collectionList: List<CollectionId>?,
                                        allShelfOnServer: List<GetBookShelfListResponse.RetrievedData>, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        // A shelf counts as already on the server only if it equals a default shelf and a server
        // shelf matches it by content. Matching by UUID is not used for this.
        return Single.just(
                isDefaultShelf(shelfListData) && checkShelfExistenceWeak(shelfListData, allShelfOnServer)
        ).flatMap { isDefaultShelfOnServer ->
            if (isDefaultShelfOnServer) {
                // No ADD request is made for such a shelf, and its bookshelfId, or "" if it has
                // none, becomes the UUID for the detail sync.
                Single.just(shelfListData.bookshelfId ?: "")
            } else {
                // Every other shelf is sent with ADD. A null API fails with A140.
                getApi()?.setBookShelfList(sessionId, ApiServiceEntity.ProcessClass2.ADD, listOf(shelfListData), firebaseParam)
                        ?.map { shelfListData.bookshelfId ?: "" }
                        ?: Single.error<String>(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A140))
            }
        }.flatMap { shelfUuid ->
            if (collectionList == null) {
                // With no collection list, no detail request is made.
                Single.just(shelfUuid)
            } else {
                // Emits the UUID only after the detail sync completes, and a detail failure fails
                // this Single.
                syncShelfDetailToServer(shelfUuid, collectionList, firebaseParam).toSingleDefault(shelfUuid)
            }
        }
    }

    /**
     * Gets detail information of shelf from server.
     *
     * @param shelfData Shelf data on server.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return Pair of the shelf data and its detail.
     */
    @SuppressLint("CheckResult")
    internal fun getShelfDetailFromServer(shelfData: GetBookShelfListResponse.RetrievedData, firebaseParam: FirebaseEventParameterRepositoryImpl)
            : Single<Pair<GetBookShelfListResponse.RetrievedData, GetBookShelfDetailResponse>> = Single.create { emitter ->
        shelfData.bookshelfId?.let { bookshelfId ->
            getApi()?.getBookShelfDetail(sessionId, bookshelfId, firebaseParam)
                ?.onErrorResumeNext { Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A490, it)) }
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({ shelfDetail ->
                    emitter.onSuccess(Pair(shelfData, shelfDetail))
                }, { throwable ->
                    emitter.onError(throwable)
                })
                ?: emitter.onError(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A490))
        } ?: emitter.onError(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A490))
    }

    /**
     * Sends collection IDs of shelf to server.
     *
     * @param shelfUuid UUID of shelf.
     * @param collectionList Collection IDs of the shelf in the app.
     * @param firebaseParam data to send to Firebase analytics
     *
     * @return Completable instance.
     */
    @SuppressLint("CheckResult")
    internal fun syncShelfDetailToServer(shelfUuid: String, collectionList: List<CollectionId>, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {
        // The server's titles of the shelf are compared with collectionList: the missing ones are
        // sent as ADD, the ones no longer listed as DELETE. If the fetch fails, nothing is sent.
        return getApi()?.getBookShelfDetail(sessionId, shelfUuid, firebaseParam)
            ?.onErrorResumeNext { Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A490, it)) }
            ?.flatMap { ShelfDetailDiffBuilder(collectionList)(it) }
            ?.flatMapCompletable { ShelfDetailDiffSender(shelfUuid, firebaseParam)(it) }
            ?: Completable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A490))
    }

    /**
     * Sends all the given collection IDs in a single request with the given process class. Errors
     * are rewrapped as A500, and a null API fails with A500 and no cause.
     */
    @SuppressLint("CheckResult")
    internal fun sendShelfDetail(
            shelfUuid: String, // BookshelfId
            collectionIdList: List<CollectionId>,
            processClass: ApiServiceEntity.ProcessClass,
            firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable = Completable.create { emitter ->
        getApi()?.setBookShelfDetail(
                coreToken = sessionId,
                processClass = processClass,
                bookshelfId = shelfUuid,
                collectionList = collectionIdList.map { collectionId -> collectionId.value },
                firebaseParam = firebaseParam
        )?.onErrorResumeNext { Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A500, it)) }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe({ emitter.onComplete() }, { throwable -> emitter.onError(throwable) })
        ?: emitter.onError(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A500))
    }.observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())


    /**
     * Writes each entity back as a pending update. Any row already stored for the same shelf ID is
     * replaced, so repeated runs do not pile up rows for one shelf.
     */
    internal fun storeUpdateShelfEntity(list: List<Entities.DirectoryUpdateEntity>) {
        list.forEach {
            val idDataBase = it.id
            // An entity without an ID is inserted without removing anything first.
            if (idDataBase != null) {
                val directoryUpdateRegisteredOnDb = getDao()?.queryDirectoryUpdateByShelfId(idDataBase.toInt())
                if (directoryUpdateRegisteredOnDb != null) {
                    // Deleting before inserting keeps the lookup by shelf ID returning the newest
                    // entity.
                    getDao()?.deleteDirectoryUpdate(directoryUpdateRegisteredOnDb)
                }
            }

            getDao()?.insertDirectoryUpdate(it)
        }
    }

    /**
     * Compares the request with the default shelves by name, condition string and kind. The UUID
     * is not part of the match.
     */
    private fun isDefaultShelf(shelfListData: ApiServiceEntity.ShelfListParameter): Boolean {
        val shelfName = shelfListData.bookshelfName
        // The category IDs from the app conditions are looked up synchronously so that the
        // condition string can include the category list.
        val categoryList = categoryRepository?.queryCategoryListSync(shelfListData.parseAppConditions()?.categoryIdList ?: emptyList()) ?: emptyList()

        // When the request has no app conditions, conditionStr is null, and only a default shelf
        // whose filter label is also null can match.
        val conditionStr = shelfListData.parseAppConditions()?.let {
            updateShelfRepository?.createConditionStr(
                    FilterSetting(
                            it,
                            categoryList
                    )
            )
        }

        val directoryKind = shelfListData.bookshelfType

        // With an empty defaultShelfList, for example before init, this returns false.
        return defaultShelfList.any { defaultShelf ->
            defaultShelf.shelfName == shelfName && defaultShelf.directoryFilterLabel == conditionStr
                    && defaultShelf.directoryKind == directoryKind
        }
    }

    /**
     * Matches by content rather than by UUID, so a shelf created locally can be recognised even
     * though its UUID differs from the server's.
     */
    private fun checkShelfExistenceWeak(shelfListData: ApiServiceEntity.ShelfListParameter, shelfListOnServer: List<GetBookShelfListResponse.RetrievedData>): Boolean {
        val shelfName = shelfListData.bookshelfName
        val categoryList = categoryRepository?.queryCategoryListSync(shelfListData.parseAppConditions()?.categoryIdList ?: emptyList()) ?: emptyList()

        val conditionStr = shelfListData.parseAppConditions()?.let {
            updateShelfRepository?.createConditionStr(
                    FilterSetting(
                            it,
                            categoryList
                    )
            )
        }

        val directoryKind = shelfListData.bookshelfType

        // For each server shelf the category query runs again, so the cost grows with the number
        // of shelves on the server.
        return shelfListOnServer.any { responseData ->
            val responseCategoryList = categoryRepository?.queryCategoryListSync(responseData.parseAppConditions()?.categoryIdList  ?: emptyList()) ?: emptyList()

            // The condition string is built the same way as for the request, so the two are
            // compared in the same format.
            val responseConditionStr = responseData.parseAppConditions()?.let {
                updateShelfRepository?.createConditionStr(
                        FilterSetting(
                                it,
                                responseCategoryList
                        )
                )
            }

            // The server sends sort as text. Digits only are parsed, and anything else becomes
            // null. For example, "3" gives 3, while "" or "a" gives null, which matches only a
            // request whose sort is null.
            val sortDirectory = responseData.sort?.takeIf { it.isNotEmpty() && TextUtils.isDigitsOnly(it) }?.toInt()

            // The server type is text, so the request kind is converted with toString before
            // comparing. For example, kind 1 matches "1".
            return@any responseData.bookshelfName == shelfName && responseConditionStr == conditionStr
                    && responseData.bookshelfType == directoryKind?.toString()
                    && sortDirectory == shelfListData.sort
        }
    }

    internal fun checkShelfExistenceStrong(shelfListData: ApiServiceEntity.ShelfListParameter, shelfListOnServer: List<GetBookShelfListResponse.RetrievedData>): Boolean {
        // Compares only the UUIDs. Name, conditions and order are ignored.
        return shelfListOnServer.any {
            it.bookshelfId == shelfListData.bookshelfId
        }
    }

    /**
     * Builds the bookshelf request from a pending row. sortOrder comes from the caller, because
     * the row does not store an order.
     */
    private fun convertUpdateEntityToApiRequest(updateEntity: Entities.DirectoryUpdateEntity, sortOrder : Int?): ApiServiceEntity.ShelfListParameter {
        val appConditions = when (updateEntity.kind) {
            // App conditions are built only for kind 1, and every other kind sends no conditions.
            1 -> {
                ApiServiceEntity.ShelfListParameter.AppConditions(
                        try {
                            // A non-numeric reading status becomes null instead of failing. This
                            // includes the text "null" that rows stored by earlier versions hold.
                            updateEntity.directory_filter_reading_status?.toInt()
                        } catch (e: Exception) {
                            // Leaves the reading status unset instead of failing the whole
                            // conversion.
                            null
                        },
                        updateEntity.directory_filter_download_status,
                        updateEntity.filter_keyword_array,
                        updateEntity.filter_category_id_array,
                        updateEntity.filter_extra
                )
            }

            else -> null
        }

        // Commas in the name and in the conditions JSON are escaped with a backslash. For example,
        // "A,B" becomes "A\,B".
        return ApiServiceEntity.ShelfListParameter (
                updateEntity.shelf_uuid ?: "",
                updateEntity.name?.replace(",", "\\,"),
                sortOrder,
                updateEntity.lockStatus,
                updateEntity.kind,
                appConditions?.jsonString?.replace(",", "\\,")
        )
    }

    /**
     * Turns one server shelf into a local shelf entity with no local ID set. The result is null if
     * updateShelfRepository is null.
     */
    internal fun convertApiRequestToShelfEntity(shelfResponse: GetBookShelfListResponse.RetrievedData): Entities.ShelfEntity? {
        val listFilter = shelfResponse.parseAppConditions()
        // blockingGet waits for the category query on the calling thread.
        val categoryList = categoryRepository?.queryCategoryList(listFilter?.categoryIdList
            ?: emptyList())?.blockingGet() ?: emptyList()

        // sort is parsed with toInt and throws NumberFormatException on non-numeric text.
        // checkShelfExistenceWeak, by contrast, turns such text into null.
        return updateShelfRepository?.createShelfEntity(
                shelfName = shelfResponse.bookshelfName,
                shelfOrder = shelfResponse.sort?.toInt(),
                privateFlg = shelfResponse.lockStatus?.toInt(),
                shelfId = null,
                shelfUuid = shelfResponse.bookshelfId,
                directoryKind = shelfResponse.bookshelfType?.toInt(),
                directoryFilterLabel = listFilter?.let {  updateShelfRepository?.createConditionStr(
                        FilterSetting(
                                it,
                                categoryList
                        )
                )},
                directoryFilterReadType = listFilter?.reading_status,
                directoryFilterDlStatus = listFilter?.download_status,
                directoryFilterExtra = listFilter?.extra
        )
    }

    /**
     * Turns every local shelf that has an ID into an ADD update, so each of them is offered to the
     * server.
     */
    private fun getUpdateEntityFromShelfDb(): List<Entities.DirectoryUpdateEntity> {
        return getDao()?.getShelfList()?.mapNotNull { shelfEntity ->
            return@mapNotNull getUpdateEntityFromShelfDb(shelfEntity, ApiServiceEntity.ProcessClass2.ADD)
        } ?: listOf()
    }

    private fun getUpdateEntityFromShelfDb(shelfId: ShelfId, updateKind: ApiServiceEntity.ProcessClass2?): Entities.DirectoryUpdateEntity? {
        // Returns null when the shelf is not in the database.
        return (getDao()?.getShelf(shelfId.value))?.let { shelfEntity ->
            getUpdateEntityFromShelfDb(shelfEntity, updateKind)
        }
    }

    private fun getUpdateEntityFromShelfDb(shelfEntity: Entities.ShelfEntity, updateKind: ApiServiceEntity.ProcessClass2?): Entities.DirectoryUpdateEntity? {
        // Returns null for a shelf without an ID, because the related lists are keyed by that ID.
        return shelfEntity.shelfId?.let { shelfIdDb ->
            val shelfBookList = getDao()?.getCollectionIdListByShelfId(shelfIdDb)
            // Category IDs are turned into strings so that they can be joined like the other
            // lists.
            val categoryIdArray = getDao()?.getCategoryIdListByShelfId(shelfIdDb)?.map { cat -> cat.toString() }
            val includeKeywordList = getDao()?.getIncludeKeywordListByShelfId(shelfIdDb)
            convertShelfEntityToUpdateEntity(updateKind, shelfEntity, shelfBookList, categoryIdArray, includeKeywordList)
        }
    }

    /**
     * Packs a shelf and its related lists into a pending-update row. Null lists stay null, and
     * non-null lists are joined with the separator character.
     */
    private fun convertShelfEntityToUpdateEntity(updateKind: ApiServiceEntity.ProcessClass2? = null, shelfEntity: Entities.ShelfEntity,
                                                 collectionList: List<String>? = null, categoryList: List<String>? = null,
                                                 includeKeywordList: List<String>? = null): Entities.DirectoryUpdateEntity {
        // For example, the collection list ["a","b"] is stored as "a", then the separator, then
        // "b", which sendUpdateShelfToServer later splits back into two IDs. The reading status is
        // stored as text and is parsed back to a number in convertUpdateEntityToApiRequest.
        return Entities.DirectoryUpdateEntity(
                id = shelfEntity.shelfId,
                shelf_uuid = shelfEntity.shelfUuid,
                update_kind = updateKind?.value?.toInt(),
                name = shelfEntity.shelfName,
                lockStatus = shelfEntity.privateFlg,
                directory_filter_reading_status = shelfEntity.directoryFilterReadType?.toString(),
                directory_filter_download_status = shelfEntity.directoryFilterDlStatus,
                kind = shelfEntity.directoryKind,
                add_title_array = collectionList?.joinToString("\u0010"),
                filter_keyword_array = includeKeywordList?.joinToString("\u0010"),
                filter_category_id_array = categoryList?.joinToString("\u0010"),
                filter_extra = shelfEntity.directoryFilterExtra

        )
    }

    private fun getShelfEntityList(): Single<List<Entities.ShelfEntity>> {
        // The shelves are read when this is called, not when the Single is subscribed. With no DAO
        // the list is empty.
        val resultList = getDao()?.getAppShelf() ?: listOf()
        return Single.just(resultList)
    }

    internal fun getTitleList(titleList: List<Entities.TitleEntity>, shelf: Entities.ShelfEntity): Single<List<Entities.TitleEntity>> {
        // Keeps only titles whose shelfId equals this shelf's ID. When both IDs are null, they
        // match.
        return Single.just(titleList.filter { it.shelfId == shelf.shelfId })
    }

    /**
     * Builds the four automatic default shelves from string resources. Only name, kind and filter
     * label are set, and these are the fields that isDefaultShelf compares.
     */
    private fun createDefaultShelfList() {
        // If either repository is missing, the method returns early and defaultShelfList stays as
        // it was.
        val shelfRepo = updateShelfRepository ?: return
        val resourceRepo = resourceRepository ?: return

        defaultShelfList = listOf(
                shelfRepo.createShelfEntity(
                        shelfName = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_comic),
                        directoryKind = Shelf.ShelfType.AUTO.value,
                        directoryFilterLabel = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_comic_filter_label)
                ),
                shelfRepo.createShelfEntity(
                        shelfName = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_novel),
                        directoryKind = Shelf.ShelfType.AUTO.value,
                        directoryFilterLabel = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_novel_filter_label)
                ),
                shelfRepo.createShelfEntity(
                        shelfName = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_magazine),
                        directoryKind = Shelf.ShelfType.AUTO.value,
                        directoryFilterLabel = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_magazine_filter_label)
                ),
                shelfRepo.createShelfEntity(
                        shelfName = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_unread),
                        directoryKind = Shelf.ShelfType.AUTO.value,
                        directoryFilterLabel = resourceRepo.getString(com.lanretix.android.lismobookstore.R.string.shelf_name_default_unread_filter_label)
                )
        )
    }
}
