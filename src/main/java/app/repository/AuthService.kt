/*
 * Declares the authentication contract, in which each request takes a
 * FirebaseEventParameterRepositoryImpl and returns an RxJava Single of AuthResult or
 * TokenAuthResult. TokenAuthResult wraps an existing AuthResult and forwards all six status fields
 * to it, adding only the token. A token result therefore reports the same success, codes and
 * message as the result it wraps. The create methods build results directly, with no Single. In
 * refreshToken, isUpdateToken has a default but firebaseParam does not, so a caller that omits the
 * flag must pass firebaseParam by name.
 */
package app.repository

import android.app.Activity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface AuthService {

    /**
     * 認証処理の共通的な結果情報を保持する抽象クラス
     */
    abstract class AuthResult {
        /**
         * Subclasses supply all six values; TokenAuthResult supplies them by delegation.
         */
        abstract val apiCode: Int
        abstract val code: Int
        abstract val message: String
        abstract val isRefreshToken: Boolean
        abstract val isSuccess: Boolean
        abstract val isNeedsToReLogin: Boolean
    }

    /**
     * AuthResultを拡張し、トークン情報を含む認証結果を保持する抽象クラス
     *
     * @property result 元となるAuthResultインスタンス
     */
    abstract class TokenAuthResult(private val result: AuthResult) : AuthResult() {
        /**
         * These getters read the wrapped result on each access rather than keeping copies taken at
         * construction.
         */
        override val apiCode: Int get() = result.apiCode
        override val code: Int get() = result.code
        override val message: String get() = result.message
        override val isSuccess: Boolean get() = result.isSuccess
        override val isNeedsToReLogin: Boolean get() = result.isNeedsToReLogin
        override val isRefreshToken: Boolean get() = result.isRefreshToken

        // 取得したトークンの値
        abstract val token: String
    }

    /**
     * ユーザーの認証処理を行う
     */
    fun requestAuthentication(activity: Activity, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<AuthResult>

    /**
     * AUONEトークンを取得する
     */
    fun getToken(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<TokenAuthResult>

    /**
     * AUONEトークンをリフレッシュする
     *
     * @param isUpdateToken トークン更新フラグ（false：更新しない、それ以外：更新）
     * @return 認証結果
     */
    fun refreshToken(isUpdateToken: Boolean = true, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<TokenAuthResult>
    /**
     * Unlike refreshToken, this returns a plain AuthResult with no token.
     */
    fun refreshTokenExists(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<AuthResult>

    /**
     * 指定されたキーに対応するセキュアな文字列を取得する
     *
     * @param key 取得するセキュアな値のキー
     */
    fun getSecureString(key: AuoneTokenKey, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<TokenAuthResult>

    /**
     * 保存された認証情報を削除
     */
    fun deleteData(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<AuthResult>

    fun createDoLoginResult(): AuthResult

    fun createResult(): AuthResult

    /**
     * Builds a token result from a token string without making a request.
     */
    fun createTokenResult(auoneToken: String): TokenAuthResult

    /**
     * Builds a token result from the given code and message.
     */
    fun createErrorTokenResult(code: Int, message: String): TokenAuthResult

    fun loginCancel()
}
