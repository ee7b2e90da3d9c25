package com.lanretix.android.lismobookstore.data.apiservice

import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.repository.BookStoreApi
import app.util.LogUtils
import java.util.concurrent.TimeUnit

open class BaseRepository {
    private var injectedApi: BookStoreApi? = null
    private var injectedDao: Dao? = null

    /**
     * Property form of getApi(), for the callers that read `api`; null when neither an injected
     * nor an application-wide API exists.
     */
    val api: BookStoreApi?
        @JvmName("apiOrApplicationApi")
        get() = getApi()

    /**
     * Property form of getDao(), with the same wait for the database initialisation.
     */
    val dao: Dao?
        @JvmName("daoOrApplicationDao")
        get() = getDao()

    /**
     * Uses the API injected through init when one is set, otherwise the application-wide instance.
     */
    fun getApi(): BookStoreApi? {
        return injectedApi ?: GarranoApplication.getApi()
    }

    /**
     * Blocks the calling thread until a Dao is available or polling gives up, and returns null on
     * failure. The fetched Dao is not stored in injectedDao, so every call made without init repeats this
     * wait.
     */
    fun getDao(): Dao? {
        return if (injectedDao != null) {
            injectedDao
        } else {
            try {
                Single.create { emitter: SingleEmitter<Dao> ->
                    if (!GarranoApplication.isProcessingInitializeDao()) {
                        LogUtils.logMessage("BaseDbApiRepository : getDao() none init start.")
                        val dao = GarranoApplication.dao
                        if (dao != null) {
                            emitter.onSuccess(dao)
                        } else {
                            emitter.onError(Throwable("BaseDbApiRepository : not init Dao."))
                        }
                    } else {
                        LogUtils.logMessage("BaseDbApiRepository : getDao() wait start.")
                        // Poll every 50 ms while the database is still initialising, up to 10 retries.
                        var initTryCounter = 0
                        val compositeDisposable = CompositeDisposable()
                        compositeDisposable.add(
                            Observable.interval(50, TimeUnit.MILLISECONDS)
                                .observeOn(Schedulers.io())
                                .subscribe(
                                    {
                                        // The counter allows 11 increments. The 12th tick, about
                                        // 600 ms in, therefore stops polling and reads
                                        // GarranoApplication.dao whatever state initialisation is
                                        // in.
                                        if (GarranoApplication.isProcessingInitializeDao() && initTryCounter <= 10) {
                                            initTryCounter += 1
                                        } else {
                                            // Clearing the composite stops the interval, so no
                                            // later tick emits a second result.
                                            compositeDisposable.clear()
                                            val dao = GarranoApplication.dao
                                            if (dao != null) {
                                                emitter.onSuccess(dao)
                                            } else {
                                                emitter.onError(Throwable("BaseDbApiRepository : not init Dao."))
                                            }
                                        }
                                    },
                                    { error -> LogUtils.printError(error) })
                        )
                    }
                }.subscribeOn(Schedulers.io()).blockingGet()
            } catch (e: Exception) {
                // An error from the emitter surfaces here and becomes a null result.
                LogUtils.logMessage("BaseDbApiRepository : error = $e")
                null
            }
        }
    }

    open fun init(dao: Dao?) {
        this.injectedDao = dao
    }

    /**
     * Passing null restores the fallbacks: the application-wide API and the waiting Dao lookup.
     */
    open fun init(dao: Dao?, api: BookStoreApi?) {
        this.injectedDao = dao
        this.injectedApi = api
    }

    /**
     * Replaces only the API; any injected dao is left as it is.
     */
    open fun init(api: BookStoreApi?) {
        this.injectedApi = api
    }
}
