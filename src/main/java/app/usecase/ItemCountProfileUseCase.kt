/*
 * Reads the user's membership status from stored preferences, counts bookshelf items several ways,
 * and sends each count as an integer user profile value through the ReproTracker. Each count query
 * is turned into an Observable of a label and count pair and collected into one list. The list is
 * merged, and each pair is written in its own Completable. The whole run is wrapped in a
 * performance trace named by the given key, so the returned Completable does no work until it is
 * subscribed.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.constant.MemberStatus.MEMBER_STATUS_MAGAZINE
import app.constant.MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
import app.constant.MemberStatus.MEMBER_STATUS_SUBSCRIPTION
import app.preference.PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER
import app.preference.PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER
import rxutil.toObservable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import app.repository.CategoryRepository
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReproTracker
import app.repository.SubscriptionRepository

class ItemCountProfileUseCase(
    private val itemRepository: ItemRepository,
    private val categoryRepository: CategoryRepository,
    private val userSubscriptionServiceRepository: SubscriptionRepository,
    private val preferenceRepository: PreferenceStore,
    private val reproRepository: ReproTracker,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Uses the PerformanceMonitoringRepositoryImpl object directly rather than taking a tracer
     * through the constructor.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl;

    fun sendItemCountProfile(): Completable {
        return performanceMonitoringRepository.monitorCompletable("SendReproUserProfileUseCase#sendItemCountUserProfile") {

            // Subscription membership is checked first, so a user flagged as both a subscription
            // and a magazine member is reported as MEMBER_STATUS_SUBSCRIPTION; the magazine flag
            // is read only when the first flag is false.
            val isSubscriptionMember = preferenceRepository.getPrefBoolean(PREF_NAME_SUBSCRIPTION_MEMBER)
            val memberStatus = when{
                isSubscriptionMember -> MEMBER_STATUS_SUBSCRIPTION
                preferenceRepository.getPrefBoolean(PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) -> MEMBER_STATUS_MAGAZINE
                else -> {
                    MEMBER_STATUS_NONE_SUBSCRIPTION
                }
            }
            // Each entry emits label and count pairs; the per-category entry can emit many pairs,
            // two for every category returned.
            val obList = mutableListOf<Observable<Pair<String, Int>>>()

            //本棚の総所有数
            obList += itemRepository.queryReadableItemCount().map {
                "本棚冊数" to it
            }.toObservable()

            //本棚の総所有数(DL済)
            obList += itemRepository.queryReadableItemCount(isDownloaded = true, memberStatus = memberStatus).map {
                "本棚冊数（DL済）" to it
            }.toObservable()

            //本棚に存在するカテゴリごとの本数とDL済本数の2点
            obList += categoryRepository.queryCategoryList()
                .flatMapObservable { categories ->
                    categories.toObservable()
                        .flatMap { category ->
                            Observable.zip(
                                itemRepository.queryReadableItemCount(
                                    false,
                                    category.categoryId,
                                    memberStatus
                                ).map {
                                    // The key is built from the category id's value, so a category
                                    // whose id value is 3 yields the label with 3 in place of the
                                    // placeholder; the downloaded count below gets the same number
                                    // with its own suffix.
                                    String.format(
                                        "本棚冊数-カテゴリ%s",
                                        category.categoryId.value.toString()
                                    ) to it
                                }.toObservable(),
                                itemRepository.queryReadableItemCount(
                                    true,
                                    category.categoryId,
                                    memberStatus
                                ).map {
                                    // The zip pairs the all-items count with the downloaded count
                                    // for one category, and the list built from them is split back
                                    // into two separate pairs. An empty category list adds no
                                    // pairs.
                                    String.format(
                                        "本棚冊数-カテゴリ%s（DL済）",
                                        category.categoryId.value.toString()
                                    ) to it
                                }.toObservable()
                            ) { categoryPair, downloadCategoryPair -> listOf(categoryPair, downloadCategoryPair) }
                        }.flatMap { requestList ->
                            requestList.toObservable()
                        }
                }

            //本棚の単品購入数
            obList += itemRepository.queryPurchaseItemCount().map {
                "本棚冊数-単品購入" to it
            }.toObservable()

            //本棚の単品購入数(DL済)
            obList += itemRepository.queryPurchaseItemCount(true).map {
                "本棚冊数-単品購入（DL済）" to it
            }.toObservable()

            //本棚の読み放題数
            obList += itemRepository.queryUnlimitedReadableItemCount().map {
                "本棚冊数-読み放題" to it
            }.toObservable()

            //本棚の読み放題数(DL済)
            obList += itemRepository.queryUnlimitedReadableItemCount(true).map {
                "本棚冊数-読み放題（DL済）" to it
            }.toObservable()

            // The merge subscribes to all queries at once, so profile values may be written in any
            // order. An error from any query ends the returned Completable with that error.
            return@monitorCompletable Observable.merge(obList)
                .flatMapCompletable { profile ->
                    Completable.create { emitter ->
                        reproRepository.setIntUserProfile(profile.first, profile.second)
                        // Completion is signalled only after the profile value is set; an
                        // exception thrown by the setter inside create is delivered as an error
                        // instead.
                        emitter.onComplete()
                    }
                }
        }
    }

    companion object
}
