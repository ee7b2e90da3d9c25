package passcode

/**
 * What the passcode dialog is opened for. PassCodePresenter picks its first step from it:
 * UNLOCK and LOCK_SHELF ask for the stored code, CHANGE_PASS_CODE confirms the current code
 * before a new one can be entered.
 *
 * Travels in the dialog's arguments and result bundles as a Serializable ("pass_code_type").
 */
enum class PassCodeType {
    UNLOCK,
    LOCK_SHELF,
    CHANGE_PASS_CODE
}
