/*
 * A bounded queue that is also an RxJava Disposable, offering dispose and isDisposed.
 */
package util.queue;

import io.reactivex.rxjava3.disposables.Disposable;

public interface ReactiveQueue<T> extends BoundedQueue<T>, Disposable {

}
