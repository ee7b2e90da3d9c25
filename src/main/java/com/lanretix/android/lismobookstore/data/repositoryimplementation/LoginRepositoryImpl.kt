/*
 * Reports login state from a session id kept in preferences, plus two in-memory flags. init must
 * supply the PreferenceStore before isLoggedIn is called.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.preference.PrefKeys
import app.repository.LoginStateStore
import app.repository.PreferenceStore

object LoginRepositoryImpl : LoginStateStore {

    /**
     * Plain in-memory flags that start as false in each new process and are not saved.
     */
    override var isLoggedOut: Boolean = false

    override var loginRunning: Boolean = false

    private lateinit var preferenceRepository: PreferenceStore

    fun init(preferenceRepository: PreferenceStore) {
        this.preferenceRepository = preferenceRepository
    }

    override fun isLoggedIn(): Boolean {
        val sessionId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        // Logged in means a stored, non-empty session id. Both null and "" count as logged out.
        return !sessionId.isNullOrEmpty()
    }

}
