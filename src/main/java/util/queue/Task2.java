/*
 * Lets callers run call without catching checked exceptions, yet it can still be passed anywhere a
 * Callable is accepted.
 */
package util.queue;

import java.util.concurrent.Callable;

/**
 * Callableに似ているが、Exceptionをthrowsしない
 * 通常のタスクのインタフェース
 */
public interface Task2<T> extends Callable<T> {

    @Override
    T call();
}
