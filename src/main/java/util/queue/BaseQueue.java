package util.queue;

import io.reactivex.FlowableSubscriber;

/**
 * Flowable subscriber with an extra per-value matches test.
 */
public interface BaseQueue<T> extends FlowableSubscriber<T> {

    public abstract boolean matches(T value);
}
