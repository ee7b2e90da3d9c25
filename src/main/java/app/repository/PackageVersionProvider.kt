package app.repository

/**
 * Provides information about the package version.
 */
interface PackageVersionProvider {
    /**
     * Retrieves the package version name.
     *
     * @return The package version name.
     */
    fun getPackageVersionName(): String
}

/** PackageVersionProvider under the name its callers use. */
typealias PackageRepository = PackageVersionProvider
