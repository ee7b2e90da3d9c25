package passcode

/**
 * The step the passcode dialog shows; PassCodeDialogFragment.setViewType sets the title, the
 * description and the "forgot the code" link from it.
 *
 * The _FOR_INITIAL_CODE steps are used while the stored code is still the initial code "0000":
 * a new code must be chosen and confirmed first. Saved in the instance state as a Serializable.
 */
enum class PassCodeViewType {
    LOCK_SHELF,
    UNLOCK,
    CONFIRM_CURRENT_CODE,
    INPUT_NEW_CODE,
    CONFIRM_NEW_CODE,
    INPUT_NEW_CODE_FOR_INITIAL_CODE,
    CONFIRM_NEW_CODE_FOR_INITIAL_CODE
}
