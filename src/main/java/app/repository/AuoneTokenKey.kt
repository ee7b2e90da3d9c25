package app.repository

/**
 * 認証ライブラリのセキュア領域に保存された値のキー
 *
 * The key given to AuthService.getSecureString. Only the au ID token is stored there.
 */
enum class AuoneTokenKey {
    /** auone トークン */
    AUONE_TOKEN
}
