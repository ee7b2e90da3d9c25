/*
 * Always returns null as the event screen ID, so FirebaseEventSender callers receive no screen
 * identifier from this sender.
 */
package com.lanretix.android.lismobookstore

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl

class NullEventScreenIdSender: FirebaseEventParameterRepositoryImpl.FirebaseEventSender {
    override fun getEventScreenId(): String? = null
}
