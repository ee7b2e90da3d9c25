package concurrent.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Reads the result of a future.
 */
final class FutureValues {

    private FutureValues() {
    }

    /**
     * Waits for the result even when the thread is interrupted meanwhile; the interrupt is set
     * again afterwards, so the caller still sees it.
     *
     * @throws ExecutionException when the future failed
     */
    static <V> V getResult(Future<V> future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
