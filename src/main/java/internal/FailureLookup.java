package internal;

/**
 * Reads the failure of a {@link FailureAccessFuture} from outside its package.
 */
public final class FailureLookup {

    private FailureLookup() {
    }

    /**
     * @return the future's failure, or null when it has none
     */
    public static Throwable tryGetFailure(FailureAccessFuture future) {
        return future.tryInternalFastPathGetFailure();
    }
}
