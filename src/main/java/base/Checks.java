package base;

/**
 * Argument and state checks that fail at the call that breaks the rule.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * @return reference, when it is not null
     * @throws NullPointerException when it is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * @param messageTemplate message with one %s, filled with arg only when the check fails
     * @throws IllegalStateException when expression is false
     */
    public static void checkState(boolean expression, String messageTemplate, Object arg) {
        if (!expression) {
            throw new IllegalStateException(String.format(messageTemplate, arg));
        }
    }
}
