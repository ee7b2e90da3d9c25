/*
 * Adds pollBatch, taking and returning an int, to SimpleQueue.
 */
package util.queue;

public interface BoundedQueue<T> extends SimpleQueue<T> {

    int pollBatch(int value);
}
