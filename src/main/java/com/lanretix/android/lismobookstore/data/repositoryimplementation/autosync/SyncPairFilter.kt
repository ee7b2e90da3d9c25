/*
 * Zip combiner that keeps only the Pair elements of the zipped results, in their original order.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

object SyncPairFilter : (Array<Any?>)->List<Pair<*, *>> {
    override fun invoke(ret: Array<Any?>): List<Pair<*, *>> {
        return ret.filterIsInstance<Pair<*, *>>()
    }
}
