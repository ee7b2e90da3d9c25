package app.repository

interface LoginStateStore {
    /**
     * This can be set independently of isLoggedIn(), which has no setter.
     */
    var isLoggedOut: Boolean
    fun isLoggedIn(): Boolean
    var loginRunning: Boolean
}

/** LoginStateStore under the name its callers use. */
typealias LoginRepository = LoginStateStore
