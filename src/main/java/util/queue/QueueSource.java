/*
 * Like QueueProvider, but returns a Flowable, which supports backpressure.
 */
package util.queue;

import io.reactivex.rxjava3.core.Flowable;

public abstract interface QueueSource<T> {

    public abstract Flowable<T> getQueue();
}
