package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Database
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.ViewerDatabase
import io.reactivex.rxjava3.core.Single

/**
 * Both databases come back wrapped in Single, never as plain instances.
 */
interface DatabaseProvider {
    fun getViewerDatabase(): Single<ViewerDatabase>
    /**
     * Unlike getViewerDatabase, this yields the Database type, not ViewerDatabase.
     */
    fun deleteDatabaseIfInvalid(): Single<Database>
}
