/*
 * Runs the title-table setup steps for one collection id. Each step calls the matching method on
 * the title-setup repository, and each call is wrapped in its own named performance trace.
 * setupTitleByTitleId runs all twelve steps in a fixed order inside an outer trace. Each step is
 * also public, so a single step can be run alone. Both collaborators are fixed objects rather than
 * constructor arguments, and the nullable dao is passed unchanged to every repository call.
 */
package app.usecase

import app.repository.PerformanceTracer
import app.repository.TitleSetup
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SetupTitleTableRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

class SetupTitleTableUseCase {

    /**
     * A shared tracing object; startTrace and stopTrace are matched by their name string.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    /**
     * The repository object that performs every setup step; this class adds only tracing around
     * it.
     */
    private val setupTitleTableRepository: TitleSetup = SetupTitleTableRepositoryImpl

    /**
     * Steps run one after another on the caller's thread in the order listed below. If a step
     * throws, the exception goes to the caller and the remaining steps do not run. The outer trace
     * therefore covers all twelve nested step traces.
     */
    fun setupTitleByTitleId(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleByTitleID")
        setupTitlePrivateFlag(collectionId, dao)
        setupTitleThumbnailUrl(collectionId, dao)
        setupTitleReadType(collectionId, dao)
        setupTitleAuthor(collectionId, dao)
        setupTitleAuthorRead(collectionId, dao)
        setupTitleHasExpiredItem(collectionId, dao)
        setupTitleSalesFromData(collectionId, dao)
        setupTitleBrowseStartDate(collectionId, dao)
        setupTitlePurchaseDate(collectionId, dao)
        setupTitleLabel(collectionId, dao)
        setupTitleMagazineName(collectionId, dao)
        setupTitleUnlimited(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleByTitleID")
    }

    /**
     * Every single-step method below has the same shape: it opens a trace under its own name,
     * delegates to the repository method of the same name with the same arguments, and closes the
     * trace. The start and stop strings must stay identical, or the trace will not be matched.
     */
    fun setupTitleThumbnailUrl(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleThumbnailUrl_2")
        setupTitleTableRepository.setupTitleThumbnailUrl(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleThumbnailUrl_2")
    }
    fun setupTitleAuthor(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleAuthor_2")
        setupTitleTableRepository.setupTitleAuthor(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleAuthor_2")
    }
    fun setupTitleAuthorRead(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleAuthorRead_2")
        setupTitleTableRepository.setupTitleAuthorRead(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleAuthorRead_2")
    }
    /**
     * The trace label here is a literal that differs from the method name, so search for the exact
     * string when looking up this trace.
     */
    fun setupTitleBrowseStartDate(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleBrowsStartDate_2")
        setupTitleTableRepository.setupTitleBrowseStartDate(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleBrowsStartDate_2")
    }
    fun setupTitleHasExpiredItem(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleHasExpiredItem_2")
        setupTitleTableRepository.setupTitleHasExpiredItem(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleHasExpiredItem_2")
    }
    fun setupTitleLabel(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleLabel_2")
        setupTitleTableRepository.setupTitleLabel(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleLabel_2")
    }
    fun setupTitleMagazineName(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleMagazineName_2")
        setupTitleTableRepository.setupTitleMagazineName(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleMagazineName_2")
    }
    /**
     * This is the first step that setupTitleByTitleId runs.
     */
    fun setupTitlePrivateFlag(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitlePrivateFlag_2")
        setupTitleTableRepository.setupTitlePrivateFlag(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitlePrivateFlag_2")
    }
    fun setupTitlePurchaseDate(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitlePurchaseDate_2")
        setupTitleTableRepository.setupTitlePurchaseDate(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitlePurchaseDate_2")
    }
    fun setupTitleReadType(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleReadType_2")
        setupTitleTableRepository.setupTitleReadType(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleReadType_2")
    }
    fun setupTitleSalesFromData(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleSalesFromData_2")
        setupTitleTableRepository.setupTitleSalesFromData(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleSalesFromData_2")
    }
    /**
     * This is the last step that setupTitleByTitleId runs, just before the outer trace is stopped.
     */
    fun setupTitleUnlimited(collectionId: CollectionId, dao: Dao?){
        performanceMonitoringRepository.startTrace("SetupTitleTableUseCase#setupTitleUnlimited_2")
        setupTitleTableRepository.setupTitleUnlimited(collectionId, dao)
        performanceMonitoringRepository.stopTrace("SetupTitleTableUseCase#setupTitleUnlimited_2")
    }
}
