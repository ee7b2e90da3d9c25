package app.repository

import io.reactivex.rxjava3.core.Single

interface TokenProvider {
    /**
     * Returns the token wrapped in Single rather than as a plain String.
     */
    fun getToken(): Single<String>
}
