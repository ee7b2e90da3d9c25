/*
 * Combines two emitted values into Pair(titles, categories). Both arguments must be Lists,
 * otherwise the cast throws.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import io.reactivex.rxjava3.functions.BiFunction

class TitleAndCategoryPairCombiner<T1 : Any, T2 : Any, R : Any> :
  BiFunction<T1, T2, R> {
  override fun apply(t1: T1, t2: T2): R {
    val categories = t2 as List<*>
    val titles = t1 as List<*>
    return Pair(titles, categories) as R
  }
}
