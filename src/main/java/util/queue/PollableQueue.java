/*
 * Redeclares poll without SimpleQueue's checked Exception, so callers need no try block.
 */
package util.queue;

public interface PollableQueue<T> extends SimpleQueue<T> {

    T poll();
}
