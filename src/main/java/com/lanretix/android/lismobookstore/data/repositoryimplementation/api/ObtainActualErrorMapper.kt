package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import jb.Completable
import jb.CompletableSource

/**
 * Passes the error on unchanged so the whole chain fails.
 */
private val ObtainActualErrorMapper =
    fun(it: Throwable): CompletableSource = Completable.error(it)
