package util;

/**
 * String checks of the OIDC client (LOLa).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for a string with at least one character; false for null and "".
     */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
