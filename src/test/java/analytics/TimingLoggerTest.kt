package analytics

import analytics.TimingLogger.syncSingleListOnSingle
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The paged and parallel fetches that the shelf, star and timeline syncs run: after the first page
 * gives the total, every remaining page offset is fetched once; a failed page fails the sync;
 * parallel requests give their results in request order.
 */
class TimingLoggerTest {

    @Test
    fun everyRemainingPageIsFetchedOnce() {
        val offsets = Collections.synchronizedList(mutableListOf<Int>())
        TimingLogger.syncRepeatOffsetOnComplete(Single.just(60), "Test", "sync", 25, 4) { offset ->
            Completable.fromAction { offsets.add(offset) }
        }.blockingAwait()
        assertEquals(listOf(25, 50), offsets.sorted())

        offsets.clear()
        TimingLogger.syncRepeatOffsetToSingleOnComplete(Single.just(25), "Test", "sync", 25, 4) { offset ->
            Single.fromCallable { offsets.add(offset) }
        }.blockingAwait()
        assertEquals(emptyList<Int>(), offsets)
    }

    @Test
    fun aFailedPageFailsTheSync() {
        val error = RuntimeException("page 50")
        val result = runCatching {
            TimingLogger.syncRepeatOffsetOnComplete(Single.just(80), "Test", "sync", 25, 2) { offset ->
                if (offset == 50) Completable.error(error) else Completable.complete()
            }.blockingAwait()
        }.exceptionOrNull()
        assertEquals(error, result)
    }

    @Test
    fun parallelRequestsKeepTheirOrder() {
        // The first request finishes last
        val requests = listOf(
            Single.timer(200, TimeUnit.MILLISECONDS).map { "first" to 3 },
            Single.just("second" to 2),
            Single.timer(50, TimeUnit.MILLISECONDS).map { "third" to 1 }
        )
        val results = requests.syncSingleListOnSingle(2, "Test", "sync").blockingGet()
        assertEquals(listOf("first", "second", "third"), results)

        val failing = listOf(Single.just("a" to 1), Single.error<Pair<String, Int>>(IllegalStateException("b")))
        val failure = runCatching { failing.syncSingleListOnSingle(2, "Test", "sync").blockingGet() }.exceptionOrNull()
        assertTrue(failure is IllegalStateException)
    }
}
