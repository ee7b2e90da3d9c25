package app.error;

/**
 * Shortens a stack trace before {@link ThrowableInfo} keeps it, so long or repeated frames of a
 * throwable and its causes are not kept whole.
 */
public interface StackTraceTrimmer {

    /**
     * @param stackTrace the frames of one throwable, outermost call last
     * @return the frames to keep
     */
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace);
}
