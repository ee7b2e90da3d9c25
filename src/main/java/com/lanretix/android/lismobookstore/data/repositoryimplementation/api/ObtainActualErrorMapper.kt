/*
 * Passes any upstream error on as a failed Completable carrying the same throwable.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

private val ObtainActualErrorMapper =
    fun(error: Throwable): CompletableSource = Completable.error(error)
