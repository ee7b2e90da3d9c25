package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.constants.PrefKeys
import app.repository.LoginStateStore
import app.repository.PreferenceStore

object LoginRepositoryImpl : LoginStateStore {

    /**
     * Both flags live only in memory and reset to false when the process restarts.
     */
    private var isLoggedOut: Boolean = false

    private var isLoginRunning = false

    private lateinit var preferenceRepository: PreferenceStore

    fun init(preferenceRepository: PreferenceStore) {
        this.preferenceRepository = preferenceRepository
    }

    /**
     * This is derived from the stored session ID on each call, where null or empty means not
     * logged in. It is independent of the isLoggedOut flag.
     */
    override fun isLoggedIn(): Boolean {
        val sessionId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        return !sessionId.isNullOrEmpty()
    }

    override fun setLoggedOut(isLoggedOut: Boolean) {
        this.isLoggedOut = isLoggedOut
    }

    override fun isLoggedOut() = isLoggedOut

    override fun setLoginRunning(isLoginRunning: Boolean) {
        this.isLoginRunning = isLoginRunning
    }

    override fun getLoginRunning() = isLoginRunning

}
