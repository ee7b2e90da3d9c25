package app.constant

/**
 * 端末認証の設定
 */
enum class AuthorizeConfig(val value: String) {
    /** 認証ファイル（アプリの files フォルダ内）のファイル名 */
    AUTHORIZE_FILE_NAME("authorize.dat")
}
