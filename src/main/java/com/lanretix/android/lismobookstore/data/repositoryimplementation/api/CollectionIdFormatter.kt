/*
 * Passes each collection ID through unchanged, so FollowCollectionFunction can use it as its
 * joinToString transform.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

internal object CollectionIdFormatter : (String) -> CharSequence {
    override fun invoke(collectionId: String): CharSequence {
        return collectionId
    }
}
