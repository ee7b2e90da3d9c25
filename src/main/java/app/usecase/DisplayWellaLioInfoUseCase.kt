/*
 * Gives screens the recommendation, ranking and book-info streams, plus a few preference and login
 * reads. Each stream method first records its own class and method name on the shared
 * firebaseParam. It then hands the repository call to the performance tracer as a block, so the
 * trace is named "DisplayWellaLioInfoUseCase#method" and the same firebaseParam reaches the
 * repository. Synchronous reads instead wrap a single store call in startTrace and stopTrace,
 * using the same naming. Preference flags such as safe search and the two membership states are
 * read at call time, not cached.
 */
package app.usecase

import app.repository.ItemRepository
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.RecommendRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys
import app.model.ViewType

class DisplayWellaLioInfoUseCase(
    private val apiRecommendRepository: RecommendRepository,
    private val itemRepository: ItemRepository,
    private val preferenceRepository: PreferenceStore,
    private val lockStatusRepository: LockStatusStore,
    private val loginRepository: LoginStateStore,
    private val packageRepository: PackageVersionProvider,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Not injected: this refers to the single shared PerformanceMonitoringRepositoryImpl instance,
     * so this class and GetReadEndPageUseCase record into the same tracer.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    companion object

    fun getBookInfo(
        response: List<GetRecommendResponse.Store>
    ): Observable<Pair<GetRecommendResponse.Store, ProductItemInfo?>> {
        // The call-method record is set before the tracer builds the stream, so it is already in
        // place when firebaseParam is passed to fetchBookInfo.
        firebaseParam.setCallMethod("DisplayWellaLioInfoUseCase", "getBookInfo", 80)
        return performanceMonitoringRepository.monitorObservable("DisplayWellaLioInfoUseCase#getBookInfo") {
            // The typed map changes no values; it only states the emitted pair type with a
            // nullable ProductItemInfo, matching the declared return type.
            apiRecommendRepository.fetchBookInfo(response, firebaseParam)
                .map<Pair<GetRecommendResponse.Store, ProductItemInfo?>> { it }
        }
    }

    fun getBookInfoSingle(response: List<GetRecommendResponse.Store>): Single<List<Pair<GetRecommendResponse.Store, ProductItemInfo?>>> {
        firebaseParam.setCallMethod("DisplayWellaLioInfoUseCase", "getBookInfoSingle", 102)
        return performanceMonitoringRepository.monitorSingle("DisplayWellaLioInfoUseCase#getBookInfoSingle") {
            apiRecommendRepository.fetchBookInfoSingle(response, firebaseParam)
                .map<List<Pair<GetRecommendResponse.Store, ProductItemInfo?>>> { it }
        }
    }

    fun getContentsObtainActual(
        response: List<GetRecommendResponse.Store>
    ): Single<List<GetRecommendResponse.Store>> {
        firebaseParam.setCallMethod("DisplayWellaLioInfoUseCase", "getContentsObtainActual", 91)
        return performanceMonitoringRepository.monitorSingle("DisplayWellaLioInfoUseCase#getContentsObtainActual") {
            // Login state comes through isLoggedIn, which runs its own isLoggedIn trace each time
            // this block runs; the repository result is then copied into a List.
            apiRecommendRepository.fetchContentsObtainActual(response, isLoggedIn(), firebaseParam)
                .map { it.toList() }
        }
    }

    fun getRankingItemList(
        viewType: ViewType,
        isCommaIncluded: Boolean,
        code: Int?,
        productionProvider: Int,
        requestPerPage: Int,
    ): Single<List<ProductItemInfo>> {
        firebaseParam.setCallMethod("DisplayWellaLioInfoUseCase", "getRankingItemList", 119)
        return performanceMonitoringRepository.monitorSingle("DisplayWellaLioInfoUseCase#getRankingItemList") {
            // All arguments pass to the repository unchanged; a null code is forwarded as is.
            apiRecommendRepository.fetchRecommendRankingList(
                viewType,
                isCommaIncluded,
                code,
                productionProvider,
                requestPerPage,
                firebaseParam
            ).map { it.toList() }
        }
    }

    fun getWellaLio(
        viewType: ViewType,
        recommendCount: Int?
    ): Single<List<GetRecommendResponse.Store>> {
        firebaseParam.setCallMethod("DisplayWellaLioInfoUseCase", "getWellaLio", 68)
        return performanceMonitoringRepository.monitorSingle("DisplayWellaLioInfoUseCase#getWellaLio") {
            // The stored flag is inverted: isHideNsfw is true when PREF_KEY_SAFE_SEARCH_ENABLED
            // reads false, and false when it reads true.
            val isHideNsfw = !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
            // Both membership flags are read from preferences when the block runs, so a change to
            // them applies from the next call on.
            apiRecommendRepository.fetchWellaLio(
                viewType, isHideNsfw, isSubscriptionMember(),
                isMagazineSubscriptionMember(), recommendCount, firebaseParam
            ).map { it.toList() }
        }
    }

    private fun isSubscriptionMember() = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)

    /**
     * Reads PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, the same key that
     * setIgnoreShowBrowserConfirm writes.
     */
    fun isIgnoreShowBrowserConfirm(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#isIgnoreShowBrowserConfirm")
        val result = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG)
        performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#isIgnoreShowBrowserConfirm")
        return result
    }

    fun isLoggedIn(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#isLoggedIn")
        val result = loginRepository.isLoggedIn()
        performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#isLoggedIn")
        return result
    }

    private fun isMagazineSubscriptionMember() = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)

    /**
     * Only ever stores true; nothing in this class clears the flag again.
     */
    fun setIgnoreShowBrowserConfirm() {
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#setIgnoreShowBrowserConfirm")
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, true)
        performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#setIgnoreShowBrowserConfirm")
    }

    fun getApplicationVersion(): String {
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#getApplicationVersion")
        val result = packageRepository.getPackageVersionName()
        performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#getApplicationVersion")
        return result
    }
}
