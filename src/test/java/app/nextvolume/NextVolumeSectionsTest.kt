/*
 * Builds a real NextVolumeItemInfoPresenter on the app's repository objects, feeds it follow cells
 * made by volume(), and checks how incoming pages are merged into date sections and laid out as
 * rows. The test merges two pages, assigns the result to groupedViewModels, then refreshes row
 * counts and section positions before asking for row totals and view types, so those queries see
 * the merged map. A last merge checks what happens to a section of placeholders when real volumes
 * arrive.
 */
package app.nextvolume

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.model.NextVolumeDisplayType
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayNextVolumeItemUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.type.CellSource
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowTitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiRecommendRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.nextvolumeitemlist.view.NextVolumeItemInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Next volume list: the pages that come in are merged into sections by release date, newest
 * first, each volume once, and the list shows a label row before each section.
 */
@RunWith(RobolectricTestRunner::class)
class NextVolumeSectionsTest {

    /**
     * The fragment is only created, never attached. One FirebaseEventParameterRepositoryImpl built
     * from it is passed to every use case that takes one. The same getWishlist instance goes both
     * to the presenter and to DisplayItemCellUseCase, while two separate AnalyticsEvent objects
     * are made.
     */
    private fun presenter(): NextVolumeItemInfoPresenter {
        val context: Context = ApplicationProvider.getApplicationContext()
        val fragment = NextVolumeItemInfoFragment.createInstance()
        val firebase = FirebaseEventParameterRepositoryImpl(fragment)
        val getWishlist = GetWishlistUseCase(SqlWishlistRepositoryImpl)
        return NextVolumeItemInfoPresenter(
            fragment,
            DisplayNextVolumeItemUseCase(
                ApiRecommendRepositoryImpl, ApiFollowTitleRepositoryImpl, PreferenceRepositoryImpl,
                LockStatusRepositoryImpl, AppResourceRepositoryImpl, PackageRepositoryImpl(context),
                LoginRepositoryImpl, firebase
            ),
            getWishlist,
            AddWishlistUseCase(ApiWishListRepositoryImpl, SqlWishlistRepositoryImpl, UserAttributeRepositoryImpl, firebase),
            DeleteWishlistUseCase(ApiWishListRepositoryImpl, SqlWishlistRepositoryImpl, UserAttributeRepositoryImpl, firebase),
            DisplayItemCellUseCase(
                DisplayCellUseCase(ItemRepositoryImpl, LicenseRepositoryImpl, TitleRepositoryImpl, PreferenceRepositoryImpl),
                ReadStatusRepositoryImpl, getWishlist, GetShelfLockStatusUseCase(LockStatusRepositoryImpl)
            ),
            ItemUseCase(ItemRepositoryImpl, PerformanceMonitoringRepositoryImpl),
            PostNonBillingItemUseCase(firebase),
            DownloadUseCase(context, firebase),
            UpdateTimelineWhenReadingUseCase(SqlTimelineRepositoryImpl, ApiUpdatedTimelineRepositoryImpl, firebase),
            ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
            PreferenceRepositoryImpl
        )
    }

    /**
     * Builds a follow cell whose aid becomes its contentId and whose released string is what the
     * presenter groups on: the section keys asserted below are exactly these strings. Labels are
     * empty and the heart button starts unselected.
     */
    private fun volume(aid: String, name: String, released: String) = ItemCellViewModel.createNextVolumeFollow(
        "", name, AId(aid), null, listOf("作者"), ItemCellLabelType.Empty(), ItemCellLabelType.Empty(),
        released, ItemCellButtonType.Heart(false), emptyMap()
    )

    @Test
    fun pagesMergeIntoDateSectionsNewestFirst() {
        // A presenter that has not been given a type yet reports the recommended list.
        val presenter = presenter()
        assertEquals(NextVolumeDisplayType.RECOMMENDED_NEW_BOOK, presenter.getDisplayType())

        // Merging into an empty map gives two sections: 2026/12/01 holding A1 and 2026/12/10
        // holding B1.
        val firstPage = presenter.mergeSectionsFor(
            emptyMap(),
            listOf(volume("A1", "一巻", "2026/12/01"), volume("B1", "二巻", "2026/12/10"))
        )
        // The second page repeats B1 and brings a volume of the same day as A1.
        val merged = presenter.mergeSectionsFor(
            firstPage,
            listOf(volume("B1", "二巻", "2026/12/10"), volume("C1", "三巻", "2026/12/01"))
        )
        // The later day comes first even though the first page listed 2026/12/01 first. In this
        // yyyy/MM/dd form, text order matches date order, so 12/10 sorts before 12/01.
        assertEquals(listOf("2026/12/10", "2026/12/01"), merged.keys.map { it.text })
        // B1 came in on both pages but is kept only once in its section.
        assertEquals(listOf("B1"), merged.values.first().map { it.contentId?.value })
        // Compared as a set because the order of A1 and C1 inside their shared day is not
        // asserted.
        assertEquals(setOf("A1", "C1"), merged.values.last().map { it.contentId?.value }.toSet())

        // Row queries work on groupedViewModels, so the merged map is installed first.
        presenter.groupedViewModels = merged
        // Counts are refreshed before positions, the same order the test relies on for the row
        // checks below.
        presenter.refreshRowCounts()
        presenter.refreshSectionPositions()
        // label, B1, label, A1, C1
        assertEquals(5, presenter.getTotalRowCount())
        // Type 0 marks a label row and type 1 a volume row. The first section has one volume, so
        // the labels fall at rows 0 and 2: 1 + 1 + 1 + 2 = 5 rows.
        assertEquals(listOf(0, 1, 0, 1, 1), (0 until 5).map { presenter.getViewType(it) })
        // Only volume cells are counted, without labels: B1, A1 and C1.
        assertEquals(3, presenter.getAllViewModels().size)

        // Placeholders never stay once real volumes come in.
        val withPlaceholders = mapOf(
            merged.keys.first().copy(text = "") to listOf(ItemCellViewModel.Placeholder.create(CellSource.NEXT_VOLUME_FOLLOW, true))
        )
        // The placeholder section has key text "" and a single placeholder. After D1 is merged in,
        // only one cell is left in all sections, which is D1, so the placeholder is gone.
        assertEquals(1, presenter.mergeSectionsFor(withPlaceholders, listOf(volume("D1", "四巻", "2026/12/05"))).values.flatten().size)
    }
}
