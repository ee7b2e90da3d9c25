package app.repository

import jb.v_2

interface TokenProvider {
    /**
     * Returns the token wrapped in v_2 rather than as a plain String.
     */
    fun getToken(): v_2<String>
}
