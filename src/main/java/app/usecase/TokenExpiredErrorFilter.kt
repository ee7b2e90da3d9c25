package app.usecase

import app.repository.AuthService

/**
 * Used by refreshTokenForLogout to turn the refresh result into a Boolean.
 */
internal object TokenExpiredErrorFilter : (AuthService.TokenAuthResult) -> Boolean {
    override fun invoke(result: AuthService.TokenAuthResult): Boolean {
        // True only for a failed result with code 2356 that also has
        // "HNY30001" in its message.
        return if (!result.isSuccess
            && result.code == 2356
            && result.message.contains("HNY30001")
        ) {
            // トークン期限切れのエラー
            true
        } else {
            false
        }
    }

}
