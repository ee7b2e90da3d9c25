package com.draratro.drbd.epubreader2.sview;

/**
 * A request (next page, previous page, refresh) queued from the UI thread and run on the GL
 * thread at the next frame.
 */
interface ISvCommand {
    void execute(ISvDrawingContext drawingContext);
}
