package com.draratro.drbd.epubreader2.sview;

/**
 * Queue of ISvCommand, filled from any thread and drained on the GL thread.
 */
interface ISvCommandQueue {
    void add(ISvCommand command);

    int size();

    /** Runs the queued commands in order and removes them. */
    void execute(ISvDrawingContext drawingContext);
}
