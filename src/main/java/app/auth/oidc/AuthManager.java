/*
 * Serializes the public OIDC calls (configure, start, refresh, revoke, session query, abort,
 * cancel) over one AppVerifier client and OidcManager. The apiRunning flag, guarded by this
 * object's monitor, is set by startTask and cleared by the two dispatch methods; while it is set,
 * the synchronous calls refuse with ALREADY_STARTED. Background work runs on a new thread, and
 * results are posted to the main looper. Browser authentication state lives in OidcManager under
 * its stateLock: startAuthentication sets it, cancelInForeground may switch it to CANCELING, and
 * dispatchRedirect reads it and resets it to NOT_EXECUTING.
 */
package app.auth.oidc;

import errors.OidcErrors;
import sdk.OidcApi;
import util.AppLog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.lola.client.oidc.AppVerifier;
import com.lanretix.android.lola.client.oidc.OidcManager;
import com.lanretix.android.lola.client.oidc.OidcParam;
import com.lanretix.android.lola.client.oidc.OidcParamsHelper;

import java.util.Timer;

public class AuthManager {
    /**
     * Written only while holding this object's monitor (startTask, dispatchAuthResult,
     * dispatchRedirect); true from the moment a task is accepted until its dispatch method runs on
     * the worker thread.
     */
    public boolean apiRunning;
    public Timer timer;
    /**
     * Guards timer; cancelTimer takes this object's monitor first and then this lock, so any other
     * code taking both must keep that order.
     */
    public Object timerLock;
    public final AppVerifier client;
    public static final AuthManager instance = new AuthManager();

    public AuthManager() {
        client = AppVerifier.create();
        timerLock = new Object();
    }

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * Not synchronized on this object, so it can run while a task holds apiRunning; it only
     * changes OidcManager's state under stateLock. A state matched by none of the branches is left
     * unchanged and still reports VALID.
     */
    public OidcApi.Result cancelInForeground() {
        AppLog.enter("");
        synchronized (OidcManager.getInstance().stateLock) {
            OidcManager.AuthenticationState authenticationState = OidcManager.getInstance().getAuthenticationState();
            AppLog.debug("cancelInForeground AuthenticationState= " + authenticationState);

            // Setting CANCELING here is what makes dispatchRedirect later report CANCELED instead
            // of the browser's own result.
            if (OidcManager.AuthenticationState.BEFORE_DISPLAYING_BROWSER == authenticationState ||
                    OidcManager.AuthenticationState.AFTER_DISPLAYING_BROWSER == authenticationState ) {
                // execute canceling
                OidcManager.getInstance().setAuthenticationState(OidcManager.AuthenticationState.CANCELING);

            } else if (OidcManager.AuthenticationState.DISPLAYING_BROWSER_CUSTOMTABS == authenticationState) {
                // execute canceling
                OidcManager.getInstance().setAuthenticationState(OidcManager.AuthenticationState.CANCELING);

                // finish customtabs
                OidcManager.getInstance().finishCustomTabs();

            } else if (OidcManager.AuthenticationState.DISPLAYING_BROWSER_WEBVIEW == authenticationState) {
                // execute canceling
                OidcManager.getInstance().setAuthenticationState(OidcManager.AuthenticationState.CANCELING);

                OidcManager.getInstance().launchWebView();

            } else if (OidcManager.AuthenticationState.NOT_EXECUTING == authenticationState) {
                AppLog.exit("");
                return OidcErrors.NOT_EXECUTING.resultFor("11");
            }
        }

        AppLog.exit("");
        return OidcErrors.VALID.resultFor("11");
    }

    /**
     * The stored OIDC parameters are released whatever abortSession returns, and the client's
     * error becomes the call's result.
     */
    public synchronized OidcApi.Result abort() {
        AppLog.enter("");

        if (this.apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return OidcErrors.ALREADY_STARTED.resultFor("06");
        }

        cancelTimer();

        // The prepared flag is written under networkLock here and in dispatchRedirect, so both
        // writers share that lock.
        synchronized (OidcManager.getInstance().networkLock) {
            OidcManager.getInstance().setPrepared(false);
        }

        OidcErrors abortResult = this.client.abortSession();

        OidcManager.getInstance().releaseOidcParam();

        AppLog.exit("");

        return abortResult.resultFor("06");
    }

    /**
     * Called on the worker thread; apiRunning is cleared before the post, so a new call may be
     * accepted before this listener runs on the main thread.
     */
    public final synchronized void dispatchAuthResult(OidcApi.ResultListener listener, final OidcApi.Result result, final AppVerifier.Outcome outcome) {
        // Deliver the result on the main thread.
        AppLog.enter("");
        this.apiRunning = false;
        AppLog.info("mIsApiRunning = false");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a SUCCESS code reads the outcome fields; any other code hands the result
                // itself to onFailure.
                if (result.code() == OidcErrors.SUCCESS.getCode() ) {
                    listener.onSuccess(outcome.accessToken, outcome.idToken, outcome.refreshToken, outcome.expiresIn, outcome.scope);
                } else {
                    listener.onFailure(result);
                }
                AppLog.exit("");
            }
        });
        AppLog.exit("");
    }

    public final synchronized void dispatchRedirect(OidcApi.RedirectListener listener, final OidcApi.Result result, final Uri uri) {
        // Deliver the result on the main thread.
        AppLog.enter("");
        // As in dispatchAuthResult, the flag is cleared on the worker thread, ahead of the posted
        // callback.
        this.apiRunning = false;
        AppLog.info("mIsApiRunning = false");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (OidcManager.getInstance().networkLock) {
                    OidcManager.getInstance().setPrepared(false);
                }

                // Reset the state; if it was already NOT_EXECUTING, no callback is made,
                // and a canceled session is reported as a failure.
                OidcManager.AuthenticationState temp = null;
                // Reading and resetting the state in one stateLock block means a concurrent
                // cancelInForeground either sets CANCELING before this read, and it is reported,
                // or sees NOT_EXECUTING and returns that error.
                synchronized (OidcManager.getInstance().stateLock) {
                    temp = OidcManager.getInstance().getAuthenticationState();
                    OidcManager.getInstance().setAuthenticationState(OidcManager.AuthenticationState.NOT_EXECUTING);
                }

                if (OidcManager.AuthenticationState.NOT_EXECUTING != temp) {
                    if (OidcManager.AuthenticationState.CANCELING == temp) {
                        // Release the stored OIDC parameters.
                        OidcManager.getInstance().releaseOidcParam();

                        // Then dispatch the cancel error to the client app.
                        listener.onFailure(OidcErrors.CANCELED.resultFor("02"));
                    }
                    else if (result.code() == OidcErrors.SUCCESS.getCode() ) {
                        // The uri is non-null on this path because only the onSuccess callback
                        // passes a SUCCESS result together with the redirect uri.
                        listener.onSuccess(uri);
                    } else {
                        listener.onFailure(result);
                    }
                }

                AppLog.exit("");
            }
        });
        AppLog.exit("");
    }

    /**
     * Validation runs on the caller's thread before startTask, so invalid parameters are rejected
     * without setting apiRunning or starting a thread.
     */
    public OidcApi.Result startWithParams(OidcApi.RequestParams optionParam, final OidcApi.ResultListener listener) {
        AppLog.enter("");

        // validate param
        OidcErrors paramValidationResult = OidcParamsHelper.validateParams(optionParam);
        if (paramValidationResult != OidcErrors.VALID) {
            AppLog.exit("optionParam is invalid");
            return paramValidationResult.resultFor("03");
        }
        AppLog.exit("");

        final Runnable task = new Runnable() {
            public void run() {
                AppLog.enter("");

                AppVerifier.Session session = client.startSession();
                // The session's error and detail become one result tagged with the same code
                // string used for this call's validation and busy results.
                final OidcApi.Result result = session.errors.errorFor("03", session.detail);
                final AppVerifier.Outcome outcome = session.outcome;

                // Parameters are released after the post, on the worker thread, so the release can
                // happen before the listener runs on the main thread.
                dispatchAuthResult(listener, result, outcome);

                // Release the stored OIDC parameters.
                OidcManager.getInstance().releaseOidcParam();

                AppLog.exit("");
            }
        };

        return startTask("03", task);
    }

    /**
     * Runs on the caller's thread while holding the monitor; when busy, the session payload is
     * null and only the result carries ALREADY_STARTED.
     */
    public synchronized OidcApi.SessionResult getSessionState() {
        AppLog.enter("");

        if (this.apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return new OidcApi.SessionResult(null, OidcErrors.ALREADY_STARTED.resultFor("09"));
        }

        OidcApi.SessionResult sessionResult = this.client.getSessionState();

        AppLog.exit("");

        return sessionResult;
    }

    /**
     * Unsynchronized pass-through; it does not check apiRunning.
     */
    public boolean isReady() {

        return this.client.isReady();
    }

    public OidcApi.Result startAuthentication(Activity activity, final String cookies, OidcParam.OidcParamConfig config, OidcApi.RedirectListener listener, OidcApi.StartListener checkApp) {
        AppLog.enter("");

        final Runnable task = new Runnable() {
            public void run() {
                // The state becomes BEFORE_DISPLAYING_BROWSER before OidcManager.start, so a
                // cancelInForeground from this point on already turns it into CANCELING.
                synchronized (OidcManager.getInstance().stateLock) {
                    OidcManager.getInstance().setAuthenticationState(OidcManager.AuthenticationState.BEFORE_DISPLAYING_BROWSER);
                }
                AppLog.exit("");

                // Cancel the timer.
                cancelTimer();

                OidcManager.getInstance().start(activity, cookies, config, new OidcManager.AuthCallback() {
                    @Override
                    public void onFailure(OidcManager.AuthResult authResult) {
                        AppLog.enter("");

                        // The failure result combines the callback's code with its error and
                        // errorDescription strings.
                        final OidcApi.Result result = authResult.code.failureFor("02", authResult.error, authResult.errorDescription);

                        dispatchRedirect(listener, result, null);

                        AppLog.exit("");
                    }

                    @Override
                    public void onSuccess(final Uri uri) {
                        // Assumes a non-null uri; uri.toString() would throw on null.
                        AppLog.enter(uri.toString());
                        final OidcApi.Result result = OidcErrors.SUCCESS.resultFor("02");

                        dispatchRedirect(listener, result, uri);

                        AppLog.exit("");
                    }

                }, null);
            }
        };

        return startTask("02", task);
    }

    // Runs the task on a new thread unless another API call is already running.
    public final synchronized OidcApi.Result startTask(String eMode, final Runnable task) {
        AppLog.enter("");

        // The check and set happen under one monitor, so two concurrent callers cannot both start
        // a task; VALID means the task was accepted, not that it finished.
        if (this.apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return OidcErrors.ALREADY_STARTED.resultFor(eMode);
        }
        this.apiRunning = true;
        AppLog.info("mIsApiRunning = true");

        // execute task
        Thread thread = new Thread(task);
        thread.start();

        AppLog.exit("");

        return OidcErrors.VALID.resultFor(eMode);
    }

    /**
     * The client call runs on the caller's thread while holding the monitor, so startTask, the
     * dispatch methods and cancelTimer wait until it returns.
     */
    public synchronized OidcApi.Result revokeSession(String token) {
        AppLog.enter("");

        if (this.apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return OidcErrors.ALREADY_STARTED.resultFor("08");
        }

        OidcErrors revoke = this.client.revokeSession(token);

        AppLog.exit("");

        return revoke.resultFor("08");
    }

    /**
     * Unlike startWithParams, there is no parameter check and the stored OIDC parameters are not
     * released after dispatch.
     */
    public OidcApi.Result refreshToken(final OidcApi.ResultListener listener) {
        AppLog.enter("");

        AppLog.exit("");

        final Runnable task = new Runnable() {
            public void run() {
                AppLog.enter("");

                AppVerifier.Session session = client.refreshSession();
                final OidcApi.Result result = session.errors.errorFor("05", session.detail);
                final AppVerifier.Outcome outcome = session.outcome;

                dispatchAuthResult(listener, result, outcome);

                AppLog.exit("");
            }
        };

        return startTask("05", task);
    }

    public synchronized OidcApi.Result configure(Context context, String url, String issuer, String clientId) {
        AppLog.enter("");

        if (this.apiRunning) {
            AppLog.exit("RESULT_ALREADY_STARTED");
            return OidcErrors.ALREADY_STARTED.resultFor("00");
        }

        // The client receives the application context rather than the caller's context.
        OidcErrors configuryResult = this.client.configure(context.getApplicationContext(), url, issuer, clientId);

        AppLog.exit("");

        return configuryResult.resultFor("00");
    }

    public final synchronized void cancelTimer() {
        AppLog.enter("");
        // Clearing the field after cancel makes a second call a no-op; this runs both from abort,
        // which already holds the monitor, and from the authentication worker thread.
        synchronized (this.timerLock) {
            try {
                if (this.timer != null) {
                    AppLog.info("timer.cancel()");
                    this.timer.cancel();
                }
                this.timer= null;
            } catch (NullPointerException exception) {
                AppLog.error(exception.getMessage());
            }
        }

        AppLog.exit("");
    }
}
