/*
 * Wraps single reads from the lock-status, login-state, resource and preference stores, each timed
 * by a performance trace, for showing search results. Every public method starts a trace under its
 * own name and makes one delegate call. It then stops the same trace inside also once the value is
 * in hand, so the timing covers only that call. Resource lookups turn a null string from the
 * provider into an empty one, so callers always get a non-null String. The methods share no state
 * beyond the injected stores and the tracer, and can be called in any order.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import androidx.annotation.StringRes
import app.preference.PreferenceKeys
import app.model.LockStatus
import app.repository.CategoryRepository
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ResourceProvider
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class DisplaySearchResultUseCase(
    val checkContainsNotPurchasedItemUseCase: CheckContainsNotPurchasedItemUseCase,
    private val categoryRepository: CategoryRepository,
    private val loginRepository: LoginStateStore,
    private val lockStatusRepository: LockStatusStore,
    private val appResourceRepository: ResourceProvider,
    private val preferenceRepository: PreferenceStore,
) {
    /**
     * Bound to the PerformanceMonitoringRepositoryImpl object itself rather than taken through the
     * constructor, so every instance reports to the same tracer.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getLockStatus(): LockStatus {
        performanceMonitoringRepository.startTrace("DisplaySearchResultUseCase#getLockStatus")
        return lockStatusRepository.getLockStatus().also {
            performanceMonitoringRepository.stopTrace("DisplaySearchResultUseCase#getLockStatus")
        }
    }


    fun getString(@StringRes resId: Int): String {
        performanceMonitoringRepository.startTrace("DisplaySearchResultUseCase#getString_1")
        return (appResourceRepository.getString(resId) ?: "").also {
            performanceMonitoringRepository.stopTrace("DisplaySearchResultUseCase#getString_1")
        }
    }

    /**
     * Passes the varargs on with the spread operator so the provider receives them as separate
     * format arguments; traced as getString_2 to keep it apart from the plain lookup.
     */
    fun getFormattedString(@StringRes resId: Int, vararg any: Any): String {
        performanceMonitoringRepository.startTrace("DisplaySearchResultUseCase#getString_2")
        return (appResourceRepository.getString(resId, *any) ?: "").also {
            performanceMonitoringRepository.stopTrace("DisplaySearchResultUseCase#getString_2")
        }
    }


    fun isLoggedIn(): Boolean {
        performanceMonitoringRepository.startTrace("DisplaySearchResultUseCase#isLoggedIn")
        return loginRepository.isLoggedIn().also {
            performanceMonitoringRepository.stopTrace("DisplaySearchResultUseCase#isLoggedIn")
        }
    }

    fun isSafeSearchEnabled(): Boolean {
        performanceMonitoringRepository.startTrace("DisplaySearchResultUseCase#isSafeSearchEnable")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED
        ).also {
            performanceMonitoringRepository.stopTrace("DisplaySearchResultUseCase#isSafeSearchEnable")
        }
    }

    fun isSafeSearchMutable(): Boolean {
        performanceMonitoringRepository.startTrace("DisplaySearchResultUseCase#isSafeSearchMutable")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SAFE_SEARCH_MUTABLE
        ).also {
            performanceMonitoringRepository.stopTrace("DisplaySearchResultUseCase#isSafeSearchMutable")
        }
    }

}
