/*
 * Creates bookshelves and seeds the four default automatic shelves, each wrapped in a performance
 * trace. addShelf writes a new shelf through UpdateShelfUseCase, refreshes private collections,
 * updates count and thumbnail, then starts a server sync in the background and returns the new ID
 * without waiting for it. createDefaultShelves builds one add step per missing default shelf and
 * runs them in a fixed order, recording each resulting ID. It then reloads every shelf and
 * renumbers their order so shelves that are not defaults come first and the newly created defaults
 * follow them.
 */
package app.usecase

import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model.LockStatus
import app.constant.ReadingStatus
import app.model2.ShelfId
import app.repository.PerformanceTracer
import app.repository.ResourceProvider
import app.repository.ShelfRepository
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AddShelfUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * These four collaborators are object instances referenced directly, not passed in, so every
     * AddShelfUseCase shares them.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val shelfRepository: ShelfRepository = UpdateShelfRepositoryImpl
    private val appResource: ResourceProvider = AppResourceRepositoryImpl
    /**
     * Performs the database write, collection refresh, count/thumbnail update and server sync that
     * addShelf chains together, using the same event-parameter repository.
     */
    private val shelfDataSource = UpdateShelfUseCase(firebaseParam)

    /**
     * Passing null for both shelfId and shelfUuid to updateShelfInDb marks this as a new shelf
     * rather than an edit, and the ID it returns flows through the rest of the chain.
     */
    fun addShelf(
        shelfName: String?,
        shelfType: Shelf.ShelfType = Shelf.ShelfType.MANUAL,
        lockStatus: LockStatus = LockStatus.Unlock,
        shelfOrder: Int? = null,
        collectionList: List<CollectionId>? = null,
        filterLabel: String? = null,
        filterSetting: FilterSetting? = null
    ): Single<ShelfId> {
        // The whole chain, including the database write, runs inside the trace, but the background
        // server sync started in the final map is not awaited by it.
        return performanceMonitoring.monitorSingle<ShelfId>(
            traceName = "AddShelfUseCase#addShelf"
        ) {
            // An AUTO shelf with no label gets one derived from its filter settings by
            // createConditionStr, while MANUAL shelves and AUTO shelves with a label keep the
            // label unchanged, which may be null.
            Single.create<ShelfId> { emitter ->
                val shelfNameFormat = if (filterLabel == null && shelfType == Shelf.ShelfType.AUTO)
                    shelfRepository.createConditionStr(filterSetting) else filterLabel

                emitter.onSuccess(
                    shelfDataSource.updateShelfInDb(
                        shelfId = null,
                        shelfUuid = null,
                        shelfName = shelfName,
                        shelfOrder = shelfOrder,
                        lockStatus = lockStatus,
                        shelfType = shelfType,
                        collectionList = collectionList,
                        filterLabel = shelfNameFormat,
                        filterSetting = filterSetting
                    )
                )
            }.flatMap { updateShelfId ->
                // 更新処理の完了後に ID を返す
                shelfDataSource.updatePrivateCollections()
                    .doOnComplete {
                        // Runs only after updatePrivateCollections completes, so the count and
                        // thumbnail reflect the refreshed collections; if that Completable errors,
                        // this is skipped and the Single errors instead.
                        shelfDataSource.updateCountAndThumbnail(updateShelfId, null)
                    }.toSingleDefault(
                        updateShelfId
                    )
            }.map { updateShelfId ->
                val disposable = CompositeDisposable()
                // Sync failures are logged and turned into completion, so a failed upload never
                // fails addShelf or loses the locally created shelf.
                val syncFirebase = shelfDataSource.syncShelfToServer(
                    shelfId = updateShelfId,
                    processClass = ApiServiceEntity.ProcessClass2.ADD
                ).doOnError { LogUtils.printError(it) }
                    .onErrorComplete()
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())

                // The subscription holds its own CompositeDisposable and disposes it on
                // termination, so nothing outside this method can cancel the sync once it has
                // started.
                disposable.add(syncFirebase.subscribe(
                    { disposable.dispose() },
                    {
                        LogUtils.printError(it)
                        disposable.dispose()
                    }
                ))

                // Emitted as soon as the sync is started, before it finishes.
                updateShelfId
            }
        }
    }

    /**
     * This builds filter categories from bare IDs only. Each one has an empty name and order 0,
     * and counts as included in safe search.
     */
    private fun toCategories(
        categoryId: List<Int>
    ): List<Category> {
        // Input order is kept, and a repeated ID yields a repeated Category.
        return categoryId.map {
            Category(
                categoryId = CategoryId(it),
                name = "",
                order = 0,
                isIncludedInSafeSearch = true
            )
        }
    }

    fun createDefaultShelves(): Completable {
        return performanceMonitoring.monitorCompletable(
            traceName = "AddShelfUseCase#createDefaultShelf"
        ) {
            // -1 is the placeholder ID for a default shelf that is not created in this run, either
            // because its resource name is null or because a matching AUTO shelf already exists.
            var manga: Single<ShelfId> = Single.just(ShelfId(-1))
            var novel: Single<ShelfId> = Single.just(ShelfId(-1))
            var magazine: Single<ShelfId> = Single.just(ShelfId(-1))
            var unread: Single<ShelfId> = Single.just(ShelfId(-1))

            var mangaShelfId: ShelfId? = null
            var novelShelfId: ShelfId? = null
            var magazineShelfId: ShelfId? = null
            var unreadShelfId: ShelfId? = null
            // Counts placeholder IDs seen in the chain below, which equals the number of defaults
            // skipped, provided no add step fails.
            var countDefaultShelf = 0

            // マンガ
            val mangaShelfName =
                appResource.getString(R.string.shelf_name_default_comic)
            if (mangaShelfName != null) {
                val filterLabel =
                    appResource.getString(R.string.shelf_name_default_comic_filter_label)
                // An existing shelf is matched on name, label and AUTO type together, so a manual
                // shelf or one with a different label does not stop the default from being added.
                if (!shelfRepository.isExistShelf(
                        shelfName = mangaShelfName,
                        filterLabel = filterLabel.orEmpty(),
                        shelfType = Shelf.ShelfType.AUTO
                    )
                ) {
                    manga = addShelf(
                        shelfName = mangaShelfName,
                        shelfType = Shelf.ShelfType.AUTO,
                        filterLabel = filterLabel,
                        filterSetting = FilterSetting(shelfCategoryFilters = toCategories(listOf(5)))
                    )
                }
            }

            // ノベル
            val novelShelfName = appResource.getString(R.string.shelf_name_default_novel)
            if (novelShelfName != null) {
                val filterLabel = appResource.getString(R.string.shelf_name_default_novel_filter_label)

                if (!shelfRepository.isExistShelf(
                        shelfName = novelShelfName,
                        filterLabel = filterLabel.orEmpty(),
                        shelfType = Shelf.ShelfType.AUTO
                    )
                ) {
                    novel = addShelf(
                        shelfName = novelShelfName,
                        shelfType = Shelf.ShelfType.AUTO,
                        filterLabel = filterLabel,
                        filterSetting = FilterSetting(shelfCategoryFilters = toCategories(listOf(3, 8)))
                    )
                }
            }

            // 雑誌
            val magazineShelfName =
                appResource.getString(R.string.shelf_name_default_magazine)
            if (magazineShelfName != null) {
                val filterLabel =
                    appResource.getString(R.string.shelf_name_default_magazine_filter_label)

                if (!shelfRepository.isExistShelf(
                        shelfName = magazineShelfName,
                        filterLabel = filterLabel.orEmpty(),
                        shelfType = Shelf.ShelfType.AUTO
                    )
                ) {
                    magazine = addShelf(
                        shelfName = magazineShelfName,
                        shelfType = Shelf.ShelfType.AUTO,
                        filterLabel = filterLabel,
                        filterSetting = FilterSetting(shelfCategoryFilters = toCategories(listOf(4)))
                    )
                }
            }

            // 未読
            val unreadShelfName =
                appResource.getString(R.string.shelf_name_default_unread)
            if (unreadShelfName != null) {
                val filterLabel =
                    appResource.getString(R.string.shelf_name_default_unread_filter_label)

                if (!shelfRepository.isExistShelf(
                        shelfName = unreadShelfName,
                        filterLabel = filterLabel.orEmpty(),
                        shelfType = Shelf.ShelfType.AUTO
                    )
                ) {
                    unread = addShelf(
                        shelfName = unreadShelfName,
                        shelfType = Shelf.ShelfType.AUTO,
                        filterLabel = filterLabel,
                        filterSetting = FilterSetting(
                            readingStatusFilter =
                            arrayOf(ReadingStatus.NOT_YET_READ)
                        )
                    )
                }
            }

            // The steps run strictly in the order manga, novel, magazine, unread. onErrorComplete
            // after each one lets a failed add still continue to the next, and in that case its ID
            // variable stays null and the counter is not incremented.
            manga.flatMapCompletable { shelfId: ShelfId ->
                mangaShelfId = shelfId
                // Only the -1 placeholder increments the counter; a real new ID does not.
                if (shelfId == null || shelfId.value == -1) {
                    countDefaultShelf++
                }
                Completable.complete()
            }
                .onErrorComplete()
                .andThen(novel)
                .flatMapCompletable { shelfId: ShelfId ->
                    novelShelfId = shelfId
                    if (shelfId == null || shelfId.value == -1) {
                        countDefaultShelf++
                    }
                    Completable.complete()
                }
                .onErrorComplete()
                .andThen(magazine)
                .flatMapCompletable { shelfId: ShelfId ->
                    magazineShelfId = shelfId
                    if (shelfId == null || shelfId.value == -1) {
                        countDefaultShelf++
                    }
                    Completable.complete()
                }
                .onErrorComplete()
                .andThen(unread)
                .flatMapCompletable { shelfId: ShelfId ->
                    unreadShelfId = shelfId
                    if (shelfId == null || shelfId.value == -1) {
                        countDefaultShelf++
                    }
                    Completable.complete()
                }
                .onErrorComplete()
                .andThen(shelfRepository.getShelfList())
                .flatMapCompletable { shelfEntities: List<Entities.ShelfEntity> ->
                    val manualShelfSize = shelfEntities.size - (4 - countDefaultShelf) + countDefaultShelf
                    val finalShelfList = mutableListOf<Entities.ShelfEntity>()
                    finalShelfList.addAll(shelfEntities)

                    var orderDefault = 0
                    // Sorting by current order first means the shelves that are not defaults keep
                    // their relative order when renumbered from 0.
                    finalShelfList.sortWith(compareBy { shelf -> shelf.shelfOrder })
                    val mangaShelfValue = mangaShelfId?.value
                    val novelShelfValue = novelShelfId?.value
                    val magazineShelf = magazineShelfId?.value
                    val unreadShelf = unreadShelfId?.value
                    // Each shelf ID is compared against the four recorded IDs, and a match sets
                    // its order relative to the base manualShelfSize - countDefaultShelf. Every
                    // shelf, matched or not, is written back to the database.
                    finalShelfList.forEachIndexed { _, shelf ->
                        when (shelf.shelfId) {
                            mangaShelfValue -> {
                                // The manga shelf takes the base position directly, with nothing
                                // added before it.
                                shelf.shelfOrder = manualShelfSize - countDefaultShelf
                                shelfRepository.updateShelfToDb(shelf)
                            }
                            novelShelfValue -> {
                                // The novel shelf moves one place further only if the manga shelf
                                // was created in this run, meaning its ID is neither null nor -1.
                                shelf.shelfOrder = (manualShelfSize - countDefaultShelf) +
                                        if (mangaShelfValue != null && mangaShelfValue != -1) 1 else 0
                                shelfRepository.updateShelfToDb(shelf)
                            }
                            magazineShelf -> {
                                // Adds one for each of manga and novel created in this run, so
                                // created defaults stay contiguous even when some were skipped.
                                shelf.shelfOrder = (manualShelfSize - countDefaultShelf) +
                                        (if (mangaShelfValue != null && mangaShelfValue != -1) 1 else 0) +
                                        (if (novelShelfValue != null && novelShelfValue != -1) 1 else 0)
                                shelfRepository.updateShelfToDb(shelf)
                            }
                            unreadShelf -> {
                                // Adds one for each of manga, novel and magazine created in this
                                // run.
                                shelf.shelfOrder = (manualShelfSize - countDefaultShelf) +
                                        (if (mangaShelfValue != null && mangaShelfValue != -1) 1 else 0) +
                                        (if (novelShelfValue != null && novelShelfValue != -1) 1 else 0) +
                                        (if (magazineShelf != null && magazineShelf != -1) 1 else 0)
                                shelfRepository.updateShelfToDb(shelf)
                            }
                            else -> {
                                // Shelves that are not defaults are numbered 0, 1, 2 and so on in
                                // their sorted order.
                                shelf.shelfOrder = orderDefault
                                shelfRepository.updateShelfToDb(shelf)
                                orderDefault++
                            }
                        }
                    }
                    // Completes once every update call inside the loop has been issued.
                    Completable.complete()
                }
        }
    }
}
