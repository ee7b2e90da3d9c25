package app.model2

/**
 * ライセンス種別
 *
 * The kinds of licence an item is read under. The bits are those of the licence_type column:
 * NORMAL 1, PASS 2, MAGAZINE_UNLIMITED 4.
 */
data class LicenseType(val licenseFlags: List<LicenseFlag>) {

    fun hasNormal(): Boolean = licenseFlags.contains(LicenseFlag.NORMAL)

    fun hasPass(): Boolean = licenseFlags.contains(LicenseFlag.PASS)

    fun hasMagazine(): Boolean = licenseFlags.contains(LicenseFlag.MAGAZINE_UNLIMITED)

    /** 読み放題で読める */
    fun isUnlimited(): Boolean = hasPass()

    /** 雑誌読み放題で読める */
    fun isMagazineUnlimited(): Boolean = hasMagazine()

    enum class LicenseFlag(val code: Int) {
        /** 通常（購入・レンタル） */
        NORMAL(1),

        /** 読み放題 */
        PASS(2),

        /** 雑誌読み放題 */
        MAGAZINE_UNLIMITED(4)
    }
}
