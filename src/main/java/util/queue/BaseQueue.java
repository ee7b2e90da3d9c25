/*
 * An RxJava FlowableSubscriber that also offers a boolean matches check on values.
 */
package util.queue;

import io.reactivex.rxjava3.core.FlowableSubscriber;

public interface BaseQueue<T> extends FlowableSubscriber<T> {

    public abstract boolean matches(T value);
}
