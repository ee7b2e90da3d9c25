/*
 * Zip combiner that keeps only the Pair entries of the zipped array, in their order, and drops
 * everything else.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

object PairFilterFunction : (Array<Any>) -> List<Pair<*, *>> {
    override fun invoke(list: Array<Any>): List<Pair<*, *>> = list.filterIsInstance<Pair<*, *>>()
}
