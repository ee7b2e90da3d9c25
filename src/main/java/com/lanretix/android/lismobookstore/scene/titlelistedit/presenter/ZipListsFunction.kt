package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.functions.BiFunction

/**
 * Zip combiner that pairs two lists as Pair(t1, t2) and casts it to R; both inputs must be Lists
 * or the cast throws.
 */
class ZipListsFunction<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t1: T1, t2: T2): R = Pair(t1 as List<*>, t2 as List<*>) as R
}
