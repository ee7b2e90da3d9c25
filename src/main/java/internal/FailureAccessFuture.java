package internal;

/**
 * A future that can tell its failure directly, without get() and its ExecutionException.
 */
public abstract class FailureAccessFuture {

    /**
     * @return the failure of a future that failed, or null when it has not failed (or is not
     * done)
     */
    protected abstract Throwable tryInternalFastPathGetFailure();
}
