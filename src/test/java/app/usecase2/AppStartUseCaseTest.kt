package app.usecase2

import android.net.Uri
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import app.preference.PrefKeys
import app.repository.AppStartTracer
import app.usecase2.AppStartUseCase.LaunchTransition
import app.usecase2.AppStartUseCase.ProcessType
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AppStartAnalyticsRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start flow's choice of screen and of start steps, from the app's stored first-start flags
 * and login state: a first start opens the welcome screen and imports the old app's files, a later
 * start of a logged-in user opens the shelf and synchronises, reopens the last book and fetches the
 * subscription.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartUseCaseTest {

    /** The start-time tracer only measures; nothing of it decides a step. */
    private val tracer = object : AppStartTracer {
        override fun startAppStartTrace(isFirstStart: Boolean, isProcessStarted: Boolean) {}
        override fun <T : Any> putAppStartAttribute(method: Single<T>, attributeKey: String) = method
        override fun putAppStartAttribute(method: Completable, attributeKey: String) = method
        override fun stopAppStartTraceIfNeed(count: Int?, isReadFromCache: Boolean) {}
        override fun cancelAppStartTrace() {}
        override fun startTraceAppStartAttribute(attrKey: String) {}
        override fun stopTraceAppStartAttribute(attrKey: String) {}
    }

    private lateinit var useCase: AppStartUseCase

    @Before
    fun setUp() {
        PreferenceRepositoryImpl.init(ApplicationProvider.getApplicationContext())
        LoginRepositoryImpl.init(PreferenceRepositoryImpl)
        useCase = AppStartUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, tracer)
    }

    @Test
    fun firstStartShowsWelcomeAndImportsWithoutAutoSync() {
        assertEquals(LaunchTransition.SHOW_WELCOME, useCase.adoptPattern().blockingGet())

        val (steps, isFirstStart, _) = useCase.adoptLaunchPattern(null).blockingGet()
        assertTrue(isFirstStart)
        assertTrue(ProcessType.SETUP_DATABASE_FROM_MNH in steps)
        assertFalse(ProcessType.SYNCHRONIZE_AUTO in steps)
        assertFalse(ProcessType.OPEN_READING_BOOK in steps)
        assertFalse(ProcessType.FETCH_SUBSCRIPTION in steps)
    }

    @Test
    fun laterStartOfLoggedInUserShowsShelfAndSyncs() {
        useCase.updateLaunchPattern().blockingAwait()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, "session-1")

        assertEquals(LaunchTransition.SHOW_HOME, useCase.adoptPattern().blockingGet())

        val (steps, isFirstStart, _) = useCase.adoptLaunchPattern(null).blockingGet()
        assertFalse(isFirstStart)
        assertTrue(ProcessType.SYNCHRONIZE_AUTO in steps)
        assertTrue(ProcessType.OPEN_READING_BOOK in steps)
        assertTrue(ProcessType.FETCH_SUBSCRIPTION in steps)
        assertFalse(ProcessType.SETUP_DATABASE_FROM_MNH in steps)

        // A launch by URL scheme runs the scheme instead of reopening the last book.
        val extras = Bundle().apply { putParcelable(AppStartUseCase.EXTRA_URL, Uri.parse("garrano://bookshelf")) }
        val (schemeSteps, _, _) = useCase.adoptLaunchPattern(extras).blockingGet()
        assertTrue(ProcessType.LAUNCH_BY_URL_SCHEME in schemeSteps)
        assertFalse(ProcessType.OPEN_READING_BOOK in schemeSteps)
    }

    /**
     * The start times its steps on several threads at once (the Repro setup beside the database's,
     * the launch's steps side by side): each timed step still ends, so the start goes on.
     */
    @Test
    fun stepsTimedOnSeveralThreadsAtOnceAllEnd() {
        val threads = (1..4).map { thread ->
            Completable.merge((1..200).map { AppStartAnalyticsRepositoryImpl.putAppStartAttribute(Completable.complete(), "p$thread-$it") })
                .subscribeOn(Schedulers.newThread())
        }
        Completable.merge(threads).blockingAwait()
    }
}
