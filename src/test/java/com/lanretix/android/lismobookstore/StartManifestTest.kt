/*
 * Asks the package manager that Robolectric builds from the app's manifest how Android would
 * resolve each entry point, and compares the answer with the expected component or setting. Each
 * test builds its own query: the launch intent, a browsable VIEW intent for the garrano scheme, a
 * service's info plus the app's requested permissions, and a package-bound messaging action. The
 * tests share only the context and package manager fields and need no call order.
 */
package com.lanretix.android.lismobookstore

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The system entry points of the start jobs, as the manifest declares them: what Android opens
 * for the launcher icon, for a garrano:// link and for the push and download services.
 */
@RunWith(RobolectricTestRunner::class)
class StartManifestTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val pm = context.packageManager
    private val pkg = "com.lanretix.android.lismobookstore"

    @Test
    fun theLauncherOpensTheSplash() {
        val launch = pm.getLaunchIntentForPackage(pkg)
        assertEquals("$pkg.activity.SplashActivity", launch?.component?.className)
    }

    @Test
    fun aGarranoLinkOpensTheSchemeActivity() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("garrano://bookshelf?aid=A0000000000000000001"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Comparing the whole list also fails if a second activity claims the same link.
        val resolved = pm.queryIntentActivities(intent, 0).map { it.activityInfo.name }
        assertEquals(listOf("$pkg.activity.BrowseSchemeActivity"), resolved)
    }

    @Test
    fun theDownloadServiceRunsInTheForegroundForDataSync() {
        val info = pm.getServiceInfo(ComponentName(pkg, "$pkg.service.DownloadService"), 0)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, info.foregroundServiceType)
        // requestedPermissions can be null when no permission is requested; orEmpty makes the
        // checks fail instead of throwing.
        val requested = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        assertTrue("android.permission.FOREGROUND_SERVICE_DATA_SYNC" in requested)
        assertTrue("android.permission.POST_NOTIFICATIONS" in requested)
    }

    @Test
    fun pushMessagesReachTheMessagingService() {
        // setPackage limits resolution to this app's services, so exactly one match is expected.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg)
        val resolved = pm.queryIntentServices(intent, 0).map { it.serviceInfo.name }
        assertEquals(listOf("$pkg.service.MyFirebaseMessagingService"), resolved)
    }
}
