package app.usecase

import app.repository.AuthService
import vf.l_2

/**
 * Used by refreshTokenForLogout to turn the refresh result into a Boolean.
 */
internal object TokenExpiredErrorFilter : (AuthService.TokenAuthResult) -> Boolean {
    override fun invoke(result: AuthService.TokenAuthResult): Boolean {
        // True only for a failed result with code 2356 that also passes the l_2.N check against
        // "HNY30001".
        return if (!result.isSuccess
            && result.code == 2356
            && l_2.N(result.message, "HNY30001", false, 2, null)
        ) {
            // トークン期限切れのエラー
            true
        } else {
            false
        }
    }

}
