package app.constant

/**
 * ライセンスファイル・認証ファイルの暗号化の設定
 *
 * The licence and authentication files are written and read only by this app, with AES in CBC
 * mode. The key and the initial vector are 16 bytes each (AES-128) when encoded as UTF-8.
 */
enum class LicenseConfig(val value: String) {
    /** 暗号化の鍵 */
    LICENSE_FILE_ENCRYPT_SECRET_KEY("lismoLicenseKey1"),

    /** 初期ベクトル */
    LICENSE_FILE_ENCRYPT_INIT_VECTOR("lismoLicenseIv01"),

    /** 暗号化方式 */
    LICENSE_FILE_ENCRYPT_ALGORITHM("AES/CBC/PKCS5Padding")
}
