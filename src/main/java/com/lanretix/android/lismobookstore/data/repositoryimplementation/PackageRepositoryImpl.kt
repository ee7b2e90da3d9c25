/*
 * Reads the app's version name from PackageManager for the app layer. A null context or any lookup
 * failure returns an empty string instead of throwing.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.repository.PackageVersionProvider
import timber.log.Timber

/**
 * 外部(app)に値を提供するPackageVersionProviderの実装クラス
 */
internal class PackageRepositoryImpl(
    private val context: Context?
) :
    PackageVersionProvider {

    /**
     * アプリのバージョンを取得する
     */
    override fun getPackageVersionName(): String {
        // With no context, returns "" without touching PackageManager.
        if (context == null) return ""

        return try {
            val packageName = context.packageName
            // On API 33 (TIRAMISU) and later, uses the PackageInfoFlags overload, because the
            // int-flag overload is deprecated there.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
            }

            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // The package queried is this app's own. If it is still not found, the error is logged
            // at debug level and "" is returned.
            Timber.tag(PackageRepositoryImpl::class.java.simpleName).d(e)
            ""
        } catch (e: Exception) {
            // Any other failure is handled the same way, so callers never see an exception from
            // this method.
            Timber.tag(PackageRepositoryImpl::class.java.simpleName).d(e)
            ""
        }
    }
}
