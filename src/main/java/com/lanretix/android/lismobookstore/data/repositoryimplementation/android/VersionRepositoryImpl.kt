/*
 * Reports the device's Android release string from Build and a fixed app version name.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.os.Build
import app.repository.AppInfoProvider

object VersionRepositoryImpl : AppInfoProvider {
    override fun getAndroidVersion(): String = Build.VERSION.RELEASE

    override fun getAppVersionName(): String = "06.17.03"
}
