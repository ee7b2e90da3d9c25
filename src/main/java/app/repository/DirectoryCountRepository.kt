package app.repository

import io.reactivex.rxjava3.core.Single

interface DirectoryCountRepository {
    /**
     * The count comes wrapped in Single, not as a plain Int.
     */
    fun queryDirectoryCount(): Single<Int>
}
