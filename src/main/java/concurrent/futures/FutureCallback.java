/*
 * Receives a future's outcome: onSuccess gets its value, onFailure the throwable that ended it.
 */
package concurrent.futures;

public interface FutureCallback<V> {

    void onSuccess(V result);

    void onFailure(Throwable t);
}
