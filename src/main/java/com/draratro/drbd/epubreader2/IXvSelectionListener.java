package com.draratro.drbd.epubreader2;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Interface to notify Selection event and some other additional events
 */
public interface IXvSelectionListener {

    /**
     * Selection events that are passed up to onSelectionEvent
     */
    @IntDef({kSelectionShown, kSelectionCleared, kSelectionDragStarted, kSelectionDragStopped,
            kInsertionShown, kInsertionMoved, kInsertionTapped, kInsertionCleared, kInsertionDragStarted})
    @Retention(RetentionPolicy.SOURCE)
    @interface Event {}

    /**
     * selection UX
     * <p><code>kSelectionShown</code> was called. (new selection was created or existing selection was expanded)</p>
     * <p><code>kSelectionCleared</code> was called.</p>
     * <p><code>kSelectionDragStarted</code> was called.</p>
     * <p><code>kSelectionDragStopped</code> was called.</p>
     */
    int kSelectionShown = 0;
    /**
     * IReaderActivity reads these constants directly, so changing a number here also changes it
     * there.
     */
    int kSelectionCleared = 1;
    int kSelectionDragStarted = 2;
    int kSelectionDragStopped = 3;

    /**
     * insertion UX
     * <p><code>kInsertionShown</code> was called.</p>
     * <p><code>kInsertionMoved</code> was called.</p>
     * <p><code>kInsertionTapped</code> was called.</p>
     * <p><code>kInsertionCleared</code> was called.</p>
     * <p><code>kInsertionDragStarted</code> was called.</p>
     */
    int kInsertionShown = 4;
    /**
     * Insertion events start at 4, right after the last selection event (3), so the two groups
     * never share a value.
     */
    int kInsertionMoved = 5;
    int kInsertionTapped = 6;
    int kInsertionCleared = 7;
    int kInsertionDragStarted = 8;

    /**
     * Called when selected text has been changed.
     */
    void onSelectionChanged(String text);

    /**
     * Called whenever the Selection needs to submit to the client the following selection events:
     *  kSelectionShown - a user has put cursor on text or selection is changed
     *  kSelectionCleared - a user has put cursor away from text to cancel selection
     *  kSelectionDragStarted - a user started to move either of side of the selection
     *  kSelectionDragStopped - a user finished to move either of side of the selection
     *  kInsertionShown - a user has put cursor in text or dragging has ended for a new cursor position
     *  kInsertionDragStarted - a user started to move the inserting cursor
     *  kInsertionMoved - the inserting cursor is moving (dragging)
     *  kInsertionTapped - a user has tapped the inserting cursor
     *  kInsertionCleared - a user has moved the inserting cursor away from text to cancel drag operation
     */
    void onSelectionEvent(@Event int event, float selectionLeft, float selectionBottom);

    /**
     * Notifies clicked coordinates is in the area other than SelectionController element
     */
    void showUnhandledTapUIIfNeeded(int x, int y);
}
