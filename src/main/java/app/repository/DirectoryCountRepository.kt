package app.repository

import jb.v_2

interface DirectoryCountRepository {
    /**
     * The count comes wrapped in v_2, not as a plain Int.
     */
    fun queryDirectoryCount(): v_2<Int>
}
