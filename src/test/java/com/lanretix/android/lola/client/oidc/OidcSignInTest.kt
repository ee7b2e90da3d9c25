/*
 * Drives the OIDC sign-in against a MockWebServer that starts before each test and shuts down
 * after it, and releases the manager's parameters after each test. startSignIn configures an
 * AppVerifier client with the server's /oidc/ URL. It then starts the OidcManager instance on a
 * Robolectric activity with a fixed client id, scope and state, and hands it one callback that
 * records a success Uri or a failure result in two fields. Each test passes a redirect Uri to
 * handleRedirect and reads those fields. The first test also queues a JSON token response and
 * checks the form that startSession posts to the token path.
 */
package com.lanretix.android.lola.client.oidc

import android.app.Activity
import android.net.Uri
import errors.OidcErrors
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The sign-in of the OIDC client against a token endpoint on this machine: the authorization page
 * it opens, the redirect it accepts, and the code it exchanges for tokens.
 */
@RunWith(RobolectricTestRunner::class)
class OidcSignInTest {

    /**
     * A new server exists for each test instance; setUp starts it and tearDown shuts it down.
     */
    private val server = MockWebServer()
    /**
     * The same redirect URI is passed to configure and must come back unchanged in the
     * authorization URL.
     */
    private val redirectUri = "com.lanretix.android.lismobookstore://oidc/callback"
    /**
     * Stays null unless onSuccess runs, which the refusal tests assert.
     */
    private var redirected: Uri? = null
    /**
     * Stays null unless onFailure runs; the refusal tests read its code, error and description.
     */
    private var failure: OidcManager.AuthResult? = null

    private val callback = object : OidcManager.AuthCallback {
        override fun onFailure(authResult: OidcManager.AuthResult) {
            failure = authResult
        }

        override fun onSuccess(uri: Uri) {
            redirected = uri
        }
    }

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Every test calls start on the instance from getInstance, so what start stored there is
        // released before the next test.
        OidcManager.getInstance().releaseOidcParam()
    }

    private fun startSignIn(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val client = AppVerifier.create()
        // configure must accept these inputs; the issuer base here ends in a slash.
        assertEquals(OidcErrors.VALID, client.configure(activity, redirectUri, server.url("/oidc/").toString(), "bookstore-app"))
        val config = OidcParam.OidcParamConfig().apply {
            clientId = "bookstore-app"
            scope = "openid"
            // Redirects must echo this state: the first and third tests send s1, the second sends
            // other.
            state = "s1"
            autoLogin = true
        }
        OidcManager.getInstance().start(activity, "", config, callback, null)
        return activity
    }

    @Test
    fun codeOfTheRedirectIsExchangedForTokens() {
        val activity = startSignIn()
        // Without Chrome the authorization page opens in the WebView screen.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(OidcWebViewActivity::class.java.name, opened.component?.className)
        // The manager hands the authorization URL to the WebView screen as an extra; its path is
        // the /oidc/ base plus authorize.
        val authorize = Uri.parse(opened.getStringExtra(OidcManager.EXTRA_WEBVIEW_START_URL))
        assertEquals("/oidc/authorize", authorize.path)
        assertEquals("code", authorize.getQueryParameter("response_type"))
        assertEquals(redirectUri, authorize.getQueryParameter("redirect_uri"))
        assertEquals("s1", authorize.getQueryParameter("state"))

        // The state matches s1, so the callback's onSuccess receives the full redirect Uri, whose
        // code is read back next.
        OidcManager.getInstance().handleRedirect(Uri.parse("$redirectUri?code=c-42&state=s1"))
        assertEquals("c-42", redirected?.getQueryParameter("code"))

        // The response is queued before startSession, so the token request gets this body.
        server.enqueue(MockResponse().setBody(
            """{"access_token":"at-1","id_token":"it-1","refresh_token":"rt-1","expires_in":3600,"scope":"openid"}"""))
        val client = AppVerifier.create()
        // This base has no trailing slash, and the token request still goes to /oidc/token.
        client.configure(activity, redirectUri, server.url("/oidc").toString(), "bookstore-app")
        // The returned session carries the errors and the parsed token outcome that are checked
        // below.
        val session = client.startSession()

        val request = server.takeRequest()
        assertEquals("/oidc/token", request.path)
        val form = request.body.readUtf8()
        // The form is the assertion message, so a failure shows the whole posted body.
        assertTrue(form, form.contains("grant_type=authorization_code"))
        assertTrue(form, form.contains("code=c-42"))
        assertEquals(OidcErrors.SUCCESS, session.errors)
        assertEquals("at-1", session.outcome.accessToken)
        assertEquals("rt-1", session.outcome.refreshToken)
        // expires_in from the JSON comes back as a Long.
        assertEquals(3600L, session.outcome.expiresIn)
    }

    @Test
    fun redirectWithAnotherStateIsRefused() {
        startSignIn()
        // The code is present but the state differs from s1, so the failure path runs instead of
        // onSuccess.
        OidcManager.getInstance().handleRedirect(Uri.parse("$redirectUri?code=c-42&state=other"))
        assertNull(redirected)
        assertEquals(OidcErrors.AUTHORIZATION_ERROR, failure?.code)
        assertEquals("invalid_state", failure?.error)
    }

    @Test
    fun errorOfTheServerEndsTheSignIn() {
        startSignIn()
        OidcManager.getInstance().handleRedirect(
            Uri.parse("$redirectUri?error=access_denied&error_description=denied&state=s1"))
        assertNull(redirected)
        assertEquals(OidcErrors.AUTHORIZATION_ERROR, failure?.code)
        assertEquals("access_denied", failure?.error)
        assertEquals("denied", failure?.errorDescription)
    }
}
