/*
 * Keeps process-wide auto-sync progress in one object: flags, last error, content counts and the
 * sync's Rx subscriptions.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.repository.AutoSyncState
import io.reactivex.rxjava3.disposables.CompositeDisposable

object AutoSyncStatusRepositoryImpl: AutoSyncState {
    override var autoSyncCompositeDisposable: CompositeDisposable = CompositeDisposable()
    override var isExecuting: Boolean = false
    override var syncException: Throwable? = null
    override var autoSyncContentsCompleteCount: Int = 0
    override var autoSyncContentsMaxCount: Int = 0
    override var isTitleSeriesExecuting: Boolean = false

    /**
     * clear() disposes the held subscriptions yet keeps the container reusable;
     * isTitleSeriesExecuting is not reset here.
     */
    override fun init() {
        isExecuting = false
        syncException = null
        autoSyncContentsCompleteCount = 0
        autoSyncContentsMaxCount = 0
        autoSyncCompositeDisposable.clear()
    }
}
