package app.constant

/**
 * 権利情報（ライセンス）の設定
 */
enum class RightsInfoConfig(val value: String) {
    /** ライセンスファイル（アプリの files フォルダ内）のファイル名 */
    RIGHTS_INFO_FILE_NAME("rightsinfo.dat")
}
