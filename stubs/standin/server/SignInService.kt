/*
 * Part of the stand-in for the bookstore server: the stand-in for the OpenID Connect sign-in
 * service that the app's OIDC client (com.lanretix.android.lola.client.oidc: OidcManager,
 * AppVerifier) calls, which can't be had here. See BookstoreServer.kt.
 *
 * It signs members in and issues tokens, nothing more: the access token it issues is the "auone
 * token" that the core server's getCoreToken takes. It knows nothing of licences, purchases or
 * their expiry.
 */
package standin.server

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Base64
import java.util.Date

internal class SignInService(private val store: Store) {

    private class Code(
        val member: Member, val clientId: String, val redirectUri: String, val scope: String,
        val nonce: String?, val expiresAt: Date,
    )

    class Token(val member: Member, val clientId: String, val scope: String, val expiresAt: Date?)

    private val codes = mutableMapOf<String, Code>()
    private val accessTokens = mutableMapOf<String, Token>()
    private val refreshTokens = mutableMapOf<String, Token>()

    /** How long an access token lasts, in seconds. */
    var accessTokenSeconds = 3600L

    /** The member of a live access token; null for an unknown, revoked or expired one. */
    fun memberOf(accessToken: String?): Member? =
        accessTokens[accessToken]?.takeIf { it.expiresAt?.after(store.now()) != false }?.member

    /** True for a token this service issued whose time has run out. */
    fun isExpired(accessToken: String?): Boolean =
        accessTokens[accessToken]?.let { it.expiresAt?.after(store.now()) == false } == true

    /** A live access token for a member, as a sign-in would give it (for tests and the start). */
    fun issueAccessToken(member: Member, clientId: String = "lismobookstore"): String {
        val token = store.newId()
        accessTokens[token] = Token(member, clientId, "openid", Date(store.now().time + accessTokenSeconds * 1000))
        return token
    }

    fun handle(action: String, request: Request): Reply = when (action) {
        "authorize" -> authorize(Params.of(request))
        "token" -> if (request.method == "POST") token(Params.of(request, encodedBody = true)) else methodNotAllowed()
        "revoke" -> if (request.method == "POST") revoke(Params.of(request, encodedBody = true)) else methodNotAllowed()
        "userinfo" -> userInfo(request)
        ".well-known/openid-configuration" -> discovery(request)
        else -> notFound(action)
    }

    /**
     * The authorization request: answers with the redirect to redirect_uri carrying a one-time
     * code and the state. The member is named by login_hint ("reader" when none is given); a
     * member named for the first time is created with an empty library.
     */
    private fun authorize(params: Params): Reply {
        val redirectUri = params["redirect_uri"]
        val clientId = params["client_id"]
        if (redirectUri.isNullOrEmpty() || clientId.isNullOrEmpty()) {
            return json(obj("error" to "invalid_request", "error_description" to "client_id and redirect_uri are required"), 400)
        }
        val state = params["state"]
        if (params["response_type"] != "code") {
            return redirect(redirectUri, "error" to "unsupported_response_type", "state" to state)
        }
        val scope = params["scope"] ?: ""
        if (!scope.split(' ').contains("openid")) {
            return redirect(redirectUri, "error" to "invalid_scope", "state" to state)
        }
        val member = store.member(params["login_hint"]?.takeIf { it.isNotBlank() } ?: "reader")
        val code = store.newId()
        codes[code] = Code(member, clientId, redirectUri, scope, params["nonce"], Date(store.now().time + 10 * 60 * 1000))
        return redirect(redirectUri, "code" to code, "state" to state)
    }

    private fun redirect(redirectUri: String, vararg query: Pair<String, String?>): Reply {
        val separator = if (redirectUri.contains('?')) "&" else "?"
        val location = redirectUri + separator + query.filter { it.second != null }
            .joinToString("&") { "${it.first}=${java.net.URLEncoder.encode(it.second, "UTF-8")}" }
        return Reply(
            302, "text/html; charset=UTF-8",
            "<html><body><a href=\"$location\">continue</a></body></html>".toByteArray(Charsets.UTF_8),
            mapOf("Location" to location),
        )
    }

    /** The token endpoint: the authorization_code and refresh_token grants. */
    private fun token(params: Params): Reply {
        val clientId = params["client_id"] ?: return tokenError("invalid_client")
        return when (params["grant_type"]) {
            "authorization_code" -> {
                val code = codes.remove(params["code"] ?: "") ?: return tokenError("invalid_grant")
                if (code.clientId != clientId || code.redirectUri != params["redirect_uri"] || code.expiresAt.before(store.now())) {
                    return tokenError("invalid_grant")
                }
                tokens(code.member, clientId, code.scope, code.nonce)
            }
            "refresh_token" -> {
                val old = refreshTokens.remove(params["refresh_token"] ?: "") ?: return tokenError("invalid_grant")
                if (old.clientId != clientId) return tokenError("invalid_grant")
                tokens(old.member, clientId, old.scope, null)
            }
            else -> tokenError("unsupported_grant_type")
        }
    }

    private fun tokens(member: Member, clientId: String, scope: String, nonce: String?): Reply {
        val now = store.now()
        val access = issueAccessToken(member, clientId)
        val refresh = store.newId()
        refreshTokens[refresh] = Token(member, clientId, scope, null)
        return json(obj(
            "access_token" to access,
            "token_type" to "Bearer",
            "expires_in" to accessTokenSeconds,
            "refresh_token" to refresh,
            "id_token" to idToken(member, clientId, nonce, now),
            "scope" to scope,
        ))
    }

    /** An unsigned ID token ("alg": "none"); the client reads none of its claims. */
    private fun idToken(member: Member, clientId: String, nonce: String?, now: Date): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = Json.write(obj("alg" to "none", "typ" to "JWT"))
        val claims = Json.write(obj(
            "iss" to "bookstore-stand-in", "sub" to member.userId.toString(), "aud" to clientId,
            "iat" to now.time / 1000, "exp" to now.time / 1000 + accessTokenSeconds, "nonce" to nonce,
            "name" to member.name,
        ))
        return encoder.encodeToString(header.toByteArray()) + "." + encoder.encodeToString(claims.toByteArray()) + "."
    }

    private fun tokenError(error: String) = json(obj("error" to error), 400)

    /** Forgets the token, access or refresh; an unknown token is not an error (RFC 7009). */
    private fun revoke(params: Params): Reply {
        val token = params["token"] ?: return json(obj("error" to "invalid_request"), 400)
        accessTokens.remove(token)
        refreshTokens.remove(token)
        return Reply(200, null, ByteArray(0))
    }

    private fun userInfo(request: Request): Reply {
        val token = request.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val member = memberOf(token) ?: return json(obj("error" to "invalid_token"), 401)
        return json(obj("sub" to member.userId.toString(), "name" to member.name,
            "preferred_username" to member.loginId, "birthdate" to member.birthday))
    }

    private fun discovery(request: Request): Reply {
        val issuer = request.url.toString().substringBefore("/.well-known")?.toHttpUrlOrNull()?.toString()?.trimEnd('/') ?: ""
        return json(obj(
            "issuer" to issuer,
            "authorization_endpoint" to "$issuer/authorize",
            "token_endpoint" to "$issuer/token",
            "revocation_endpoint" to "$issuer/revoke",
            "userinfo_endpoint" to "$issuer/userinfo",
            "response_types_supported" to listOf("code"),
            "grant_types_supported" to listOf("authorization_code", "refresh_token"),
        ))
    }

    private fun methodNotAllowed() = json(obj("error" to "method_not_allowed"), 405)
}
