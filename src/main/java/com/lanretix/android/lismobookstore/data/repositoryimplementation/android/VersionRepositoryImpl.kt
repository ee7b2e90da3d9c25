package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.os.Build
import app.repository.AppInfoProvider

object VersionRepositoryImpl : AppInfoProvider {
    override val androidVersion: String
        get() = Build.VERSION.RELEASE

    override val appVersionName: String
        get() = "06.17.03"
}
