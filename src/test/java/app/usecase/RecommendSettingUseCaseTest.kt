package app.usecase

import androidx.test.core.app.ApplicationProvider
import app.setting.RecommendItem
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Recommend settings: every section of the store top is shown until the user hides it, and hiding
 * one section leaves the others shown.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendSettingUseCaseTest {

    @Before
    fun setUp() {
        PreferenceRepositoryImpl.init(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun sectionsAreShownUntilHidden() {
        val useCase = RecommendSettingUseCase()
        assertTrue(RecommendItem.values().all { useCase.getRecommendSetting(it) })

        useCase.setRecommendSetting(RecommendItem.RANKING, false)

        assertFalse(RecommendSettingUseCase().getRecommendSetting(RecommendItem.RANKING))
        assertTrue(useCase.getRecommendSetting(RecommendItem.FREE))
    }
}
