package com.draratro.jp.DrmManager

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The DRM library's engine comes up only from its core library (libDrmManagerCore.so): where the
 * manager finds none (neither in the install folder nor in the APK) it comes up uninitialized, so
 * the app treats the DRM as unavailable and no book licence is granted through it.
 */
@RunWith(RobolectricTestRunner::class)
class DrmEngineAbsentTest {

    @Test
    fun managerWithoutEngineIsNotInitialized() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val config = DrmConfig().apply {
            mStrHome = context.filesDir.path
            mApkPath = context.applicationInfo.sourceDir
        }
        assertFalse(DrmManager(context, config).isInitialized())
    }
}
