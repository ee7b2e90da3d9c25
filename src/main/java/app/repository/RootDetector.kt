package app.repository

/**
 * Returns a plain Boolean on the calling thread, not wrapped in Single.
 */
interface RootDetector {
    /**
     * 端末がroot化されているか
     *
     * @return root化されている場合true
     */
    fun isRootHacked(): Boolean
}
