/*
 * Shared state for an auto-sync run: a nullable disposable container, max and complete counters,
 * an error, and two executing flags.
 */
package app.repository

import io.reactivex.rxjava3.disposables.CompositeDisposable

interface AutoSyncState {
    val autoSyncCompositeDisposable: CompositeDisposable?

    var isTitleSeriesExecuting: Boolean

    var autoSyncContentsMaxCount: Int
    var autoSyncContentsCompleteCount: Int
    var syncException: Throwable?
    var isExecuting: Boolean
    fun init()
}
