/*
 * Attaches callbacks to listenable futures. addCallback registers a listener that runs on the
 * given executor once the future completes. The listener reads the outcome and calls exactly one
 * of the callback's two methods. getDoneValue reads a result only after checking that the future
 * is already done.
 */
package concurrent.futures;

import base.Checks;
import base.ToStrings;
import internal.FailureAccessFuture;
import internal.FailureLookup;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class Futures extends FuturesBase {
    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        // Only the callback is checked here; a null future fails at the addListener call instead.
        Checks.checkNotNull(callback);
        future.addListener(new FutureCallbackListener<V>(future, callback), executor);
    }

    public static final class FutureCallbackListener<V> implements Runnable {
        public final Future<V> future;
        public final FutureCallback<? super V> callback;

        public FutureCallbackListener(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Future<V> current = this.future;
            // A FailureAccessFuture can report its failure directly, so that failure reaches
            // onFailure without a result lookup and without an ExecutionException around it.
            if (current instanceof FailureAccessFuture) {
                Throwable failure = FailureLookup.tryGetFailure((FailureAccessFuture) current);
                if (failure != null) {
                    this.callback.onFailure(failure);
                    return;
                }
            }

            Object value;
            try {
                value = getDoneValue(this.future);
            } catch (ExecutionException e) {
                this.callback.onFailure(e.getCause());
                return;
            } catch (Error | RuntimeException e) {
                this.callback.onFailure(e);
                return;
            }

            // Unchecked cast: the value comes from a Future<V>, so it has type V.
            this.callback.onSuccess((V) value);
        }

        @Override
        public String toString() {
            return ToStrings.helper(this).addValue(this.callback).toString();
        }
    }

    public static <V> V getDoneValue(Future<V> future) throws ExecutionException {
        // Fails with an IllegalStateException naming the future if it is still pending, so the
        // result is never read from an unfinished future.
        Checks.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return FutureValues.getResult(future);
    }
}
