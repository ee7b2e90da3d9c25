/*
 * Decides for each raw class whether reflective access is allowed or blocked.
 */
package json;

public interface ReflectionAccessFilter {
    public FilterResult checkAccess(Class<?> rawClass);

    public static enum FilterResult {
        ALLOW,
        INDECISIVE,
        BLOCK_INACCESSIBLE,
        BLOCK_ALL;

    }

}
