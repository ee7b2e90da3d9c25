/*
 * Minimal queue contract: offer reports success as a boolean, and poll may throw any checked
 * exception.
 */
package util.queue;

public interface SimpleQueue<T> {


    void clear();

    boolean isEmpty();

    boolean offer(T value);


    T poll() throws Exception;

}
