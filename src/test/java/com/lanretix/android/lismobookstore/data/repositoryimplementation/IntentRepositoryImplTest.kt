/*
 * Checks under Robolectric that IntentRepositoryImpl, once given the application context, sets an
 * Intent's data to a given prefix followed by the app's package name.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntentRepositoryImplTest {

    @Test
    fun dataIsTheHostFollowedByThePackageName() {
        IntentRepositoryImpl.init(ApplicationProvider.getApplicationContext())
        val intent = Intent()
        // The prefix is passed as is, and the expected string adds no separator between it and the
        // package name.
        IntentRepositoryImpl.setDataWithPackageName(intent, "package:")
        assertEquals("package:com.lanretix.android.lismobookstore", intent.dataString)
    }
}
