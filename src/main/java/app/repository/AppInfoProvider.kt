/*
 * Exposes the app version name and the Android version, both as plain Strings.
 */
package app.repository

interface AppInfoProvider {
    fun getAppVersionName(): String
    fun getAndroidVersion(): String
}
