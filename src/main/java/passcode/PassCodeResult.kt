package passcode

/**
 * The result the passcode dialog sends back under "pass_code_result": SUCCESS when the code was
 * accepted (or the new code stored), CONNECTION_ERROR when fetching or storing the code failed.
 */
enum class PassCodeResult {
    SUCCESS,
    CONNECTION_ERROR
}
