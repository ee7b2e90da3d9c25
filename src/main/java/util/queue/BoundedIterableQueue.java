/*
 * Joins the bounded queue contract with a Reactive Streams Subscription's request and cancel.
 */
package util.queue;

import org.reactivestreams.Subscription;

public interface BoundedIterableQueue<T> extends BoundedQueue<T>, Subscription {

}
