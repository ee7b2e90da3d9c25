// Stand-in for androidx.room:room-rxjava3 (no registry serves it): the exception that Room 2.6.1's
// generated code throws when a query for a Single finds no row.
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
