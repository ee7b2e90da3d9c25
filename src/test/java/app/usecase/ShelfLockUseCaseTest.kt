package app.usecase

import app.model.LockStatus
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Shelf lock: the app starts locked, unlocking and locking again go through the lock status
 * store that the shelf screens observe.
 */
@RunWith(RobolectricTestRunner::class)
class ShelfLockUseCaseTest {

    private lateinit var setUseCase: SetShelfLockStatusUseCase
    private lateinit var getUseCase: GetShelfLockStatusUseCase

    @Before
    fun setUp() {
        LockStatusRepositoryImpl.init()
        setUseCase = SetShelfLockStatusUseCase(LockStatusRepositoryImpl)
        getUseCase = GetShelfLockStatusUseCase(LockStatusRepositoryImpl)
    }

    @Test
    fun unlockAndLockAgainReachTheObservers() {
        assertEquals(LockStatus.Lock, getUseCase.getLockStatus())
        val observed = LockStatusRepositoryImpl.observeLockStatus().test()
        // The subject replays the status that an earlier test of this JVM left.
        val replayed = observed.values().size

        setUseCase.setShelfLock(isUnlock = true)
        assertEquals(LockStatus.Unlock, getUseCase.getLockStatus())

        setUseCase.setShelfLock(isUnlock = false)
        assertEquals(LockStatus.Lock, getUseCase.getLockStatus())
        assertEquals(listOf(LockStatus.Unlock, LockStatus.Lock), observed.values().drop(replayed))
    }
}
