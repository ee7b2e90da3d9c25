/*
 * Extends BaseRepository with two String properties, each read from the stored preferences on
 * every access. Each yields an empty string when the stored value is missing or empty.
 */
package com.lanretix.android.lismobookstore.data.apiservice

import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import app.preference.PrefKeys
import app.repository.PreferenceStore

open class BaseApiRepository : BaseRepository() {
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

    /**
     * Nothing is cached, so a value saved to preferences later is returned by the next read.
     */
    val sessionId: String
        get() {
            val sessionId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
            return sessionId?.let {
                if (sessionId.isEmpty()) "" else sessionId
            } ?: ""
        }

    val userId: String
        get() {
            val userId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_USER_ID)
            return userId?.let {
                if (userId.isEmpty()) "" else userId
            } ?: ""
        }
}
