package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/** Merges the collection id sets of all responses into one set, keeping insertion order. */
internal data object MergeCollectionIds : (List<Set<CollectionId>>) -> SingleSource<Set<CollectionId>> {

    override fun invoke(response: List<Set<CollectionId>>): SingleSource<Set<CollectionId>> {
        // Linked set: {a,b} then {b,c} merge to {a,b,c}, each id kept once at its first position.
        val mergedIds = mutableSetOf<CollectionId>()
        response.forEach { itemIds ->
            mergedIds.addAll(itemIds)
        }
        return Single.just(mergedIds)
    }
}
