/*
 * Identity transform that returns each string unchanged as a CharSequence.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

internal object FollowCollectionTransform : Function1<String, CharSequence> {
    override fun invoke(text: String): CharSequence = text
}
