/*
 * Hands out its queue as an RxJava Observable, which applies no backpressure.
 */
package util.queue;

import io.reactivex.rxjava3.core.Observable;

public abstract interface QueueProvider<T> {

    public abstract Observable<T> getQueue();
}
