package com.draratro.drbd.epubreader2.sview;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe FIFO of commands. A command added while the queue is being run waits for the next
 * run.
 */
class SvCommandQueue implements ISvCommandQueue {
    private final ConcurrentLinkedQueue<ISvCommand> mQueue = new ConcurrentLinkedQueue<>();

    @Override
    public void add(ISvCommand command) {
        mQueue.add(command);
    }

    @Override
    public int size() {
        return mQueue.size();
    }

    @Override
    public void execute(ISvDrawingContext drawingContext) {
        int n = mQueue.size();
        for (int i = 0; i < n; i++) {
            ISvCommand command = mQueue.poll();
            if (command == null) {
                break;
            }
            command.execute(drawingContext);
        }
    }
}
