/*
 * An identity transform: joinToString in StarInfoCoreTokenFunction uses it to pass each
 * collectionId through unchanged.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

/**
 * スター情報一覧取得APIの引数用collectionIdを返すクラス。
 */
internal object StarInfoCollectionIdFunction : (String) -> CharSequence {

    override fun invoke(collectionId: String): CharSequence = collectionId
}
