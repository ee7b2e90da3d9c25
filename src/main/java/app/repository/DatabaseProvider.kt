package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Database
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.ViewerDatabase
import jb.v_2

/**
 * Both databases come back wrapped in v_2, never as plain instances.
 */
interface DatabaseProvider {
    fun getViewerDatabase(): v_2<ViewerDatabase>
    /**
     * Unlike getViewerDatabase, this yields the Database type, not ViewerDatabase.
     */
    fun deleteDatabaseIfInvalid(): v_2<Database>
}
