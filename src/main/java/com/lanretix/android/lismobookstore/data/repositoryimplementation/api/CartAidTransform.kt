/*
 * Maps each cart aid string to itself, unchanged, for joinToString.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

internal val CartAidTransform = { it: String -> it }
