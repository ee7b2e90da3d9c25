/*
 * Converts a Throwable and its chain of causes into a linked list of ThrowableInfo nodes. Each
 * node keeps the localized message, the class name and a stack trace passed through the given
 * StackTraceTrimmer. fromThrowable pushes the chain from outermost to innermost onto a stack, then
 * pops it so each node is built after the cause it links to.
 */
package app.error;

import androidx.annotation.Nullable;

import java.util.Stack;

/**
 * Classe wrapper do throwable e de todas as suas "Causes".
 */
public class ThrowableInfo {

    public final StackTraceElement[] stackTrace;
    public final String message;
    public final String className;
    @Nullable
    public final ThrowableInfo cause;

    public ThrowableInfo(final String message, final String className,
                         final StackTraceElement[] stackTrace, final @Nullable ThrowableInfo cause) {
        this.message = message;
        this.className = className;
        this.stackTrace = stackTrace;
        this.cause = cause;
    }

    /**
     * Create consumable instance
     */
    public static ThrowableInfo fromThrowable(final Throwable throwable, StackTraceTrimmer trimmer) {
        // The stack reverses the chain because a node's cause must already exist when the node is
        // built. Example: A caused by B caused by C pushes A, B, C; popping builds C with a null
        // cause, then B linking to C, then A linking to B, and A is returned.
        final Stack<Throwable> stack = new Stack<>();

        Throwable temp = throwable;
        while (temp != null) {
            stack.push(temp);
            temp = temp.getCause();
        }

        ThrowableInfo cause = null;

        while (!stack.isEmpty()) {
            final Throwable error = stack.pop();
            cause = new ThrowableInfo(
                    error.getLocalizedMessage(),
                    error.getClass().getName(),
                    trimmer.getTrimmedStackTrace(error.getStackTrace()),
                    cause);
        }

        // A null throwable leaves the stack empty, so null is returned.
        return cause;
    }
}
