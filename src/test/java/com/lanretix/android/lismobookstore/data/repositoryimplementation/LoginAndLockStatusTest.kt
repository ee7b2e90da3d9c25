package com.lanretix.android.lismobookstore.data.repositoryimplementation

import androidx.test.core.app.ApplicationProvider
import app.model.LockStatus
import app.preference.PrefKeys
import app.repository.lockStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Login state follows the stored session id; the shelf starts locked and reports each change.
 */
@RunWith(RobolectricTestRunner::class)
class LoginAndLockStatusTest {

    @Test
    fun loggedInOnlyWhileASessionIdIsStored() {
        PreferenceRepositoryImpl.init(ApplicationProvider.getApplicationContext())
        LoginRepositoryImpl.init(PreferenceRepositoryImpl)
        assertFalse(LoginRepositoryImpl.isLoggedIn())

        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, "session-1")
        assertTrue(LoginRepositoryImpl.isLoggedIn())

        PreferenceRepositoryImpl.removePref(PrefKeys.PREF_NAME_SESSION_ID)
        assertFalse(LoginRepositoryImpl.isLoggedIn())
    }

    @Test
    fun shelfStartsLockedAndReportsUnlock() {
        LockStatusRepositoryImpl.init()
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())
        // Locked means the queries leave private titles out (lockStatus 1).
        assertEquals(1, LockStatusRepositoryImpl.getLockStatus().value)

        val observer = LockStatusRepositoryImpl.observeLockStatus().test()
        LockStatusRepositoryImpl.lockStatus = LockStatus.Unlock
        // The subject is process-wide and replays the status an earlier test left.
        assertEquals(LockStatus.Unlock, observer.values().last())
        assertEquals(0, LockStatusRepositoryImpl.getLockStatus().value)
    }
}
