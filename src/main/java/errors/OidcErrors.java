package errors;

import sdk.OidcApi;

/**
 * Result codes of the OIDC client (LOLa). Each API call of AuthManager answers with one of them,
 * turned into an OidcApi.Result together with the mode (the two-digit number of the call).
 */
public final class OidcErrors {

    /** The call was accepted (or its parameters are valid). */
    public static final OidcErrors VALID = new OidcErrors(0, "valid");

    /** Same code as VALID: what validateParams answers for complete parameters. */
    public static final OidcErrors NO_ERROR = VALID;

    /** The flow ended with a result (redirect received, token obtained). */
    public static final OidcErrors SUCCESS = new OidcErrors(1, "success");

    /** Same code as SUCCESS: a retry URL was built and can be loaded. */
    public static final OidcErrors RETRY_URL_READY = SUCCESS;

    public static final OidcErrors INVALID_PARAM = new OidcErrors(2, "invalid parameter");
    public static final OidcErrors ALREADY_STARTED = new OidcErrors(3, "already started");
    public static final OidcErrors NOT_EXECUTING = new OidcErrors(4, "not executing");
    public static final OidcErrors CANCELED = new OidcErrors(5, "canceled");
    public static final OidcErrors NOT_CONFIGURED = new OidcErrors(6, "not configured");
    public static final OidcErrors BROWSER_LAUNCH_FAILED = new OidcErrors(7, "browser launch failed");
    public static final OidcErrors WEBVIEW_LAUNCH_FAILED = new OidcErrors(8, "webview launch failed");
    public static final OidcErrors RETRY_FAILED = new OidcErrors(9, "retry failed");
    public static final OidcErrors AUTHORIZATION_ERROR = new OidcErrors(10, "authorization error");
    public static final OidcErrors NETWORK_ERROR = new OidcErrors(11, "network error");
    public static final OidcErrors SERVER_ERROR = new OidcErrors(12, "server error");
    public static final OidcErrors NO_SESSION = new OidcErrors(13, "no session");

    private final int code;

    private final String message;

    private OidcErrors(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The result of the call numbered mode.
     */
    public OidcApi.Result resultFor(String mode) {
        return new OidcApi.Result(code, mode, message, null, null);
    }

    /**
     * As resultFor, with a detail text of the failure (may be null).
     */
    public OidcApi.Result errorFor(String mode, String detail) {
        return new OidcApi.Result(code, mode, detail != null ? detail : message, null, null);
    }

    /**
     * As resultFor, with the error and error_description that the authorization server returned.
     */
    public OidcApi.Result failureFor(String mode, String error, String errorDescription) {
        return new OidcApi.Result(code, mode, message, error, errorDescription);
    }

    @Override
    public String toString() {
        return "OidcErrors(" + code + ", " + message + ")";
    }
}
