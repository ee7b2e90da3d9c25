/*
 * Runs commands one at a time from a queue. post runs an immediate command at once on the caller's
 * thread, or queues the command and tries to start the next one. A command reports back through
 * onCompleted, which clears the running slot and starts the next. Nothing starts from the queue
 * while the state is non-zero. A jump command at the head of the queue starts even while another
 * command runs, and it drops the move commands queued at that moment.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandManager implements ICommandManager{
    public static CommandManager newInstance() {
        return new CommandManager();
    }

    private CommandManager() {
        mCommandQueue = new ConcurrentLinkedQueue<ICommand>();
        mLock = new Object();
    }

    @Override
    public boolean has(Class c) {
        for (ICommand command : mCommandQueue) {
            if (c.isInstance(command)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setState(int value) {
        mState = value;
    }

    @Override
    public void onCompleted(IEpubPageInfo pageInfo) {
        Logger.DEFAULT.debug("onCompleted() %s", mLastExecutingCommand == null ? "null" : mLastExecutingCommand.toString());
        // A completion with no running command prints a stack trace but still clears the slot and
        // moves on.
        if (mLastExecutingCommand == null) {
            Throwable t = new Throwable();
            t.printStackTrace();
        }
        Logger.DEFAULT.debug("onCompleted .. mLastExecutingCommand = null");
        mLastExecutingCommand = null;

        requestFetchAndExec();
    }

    private ICommand mLastExecutingCommand;
    @Override
    public void post(ICommand command) {
        Logger.DEFAULT.debug("post(%s)", command.toString());

        // Immediate commands bypass the queue, the state check and the one-at-a-time slot.
        if (command instanceof ICommandManager.ICommandImmediately) {
            command.execute(this);
        } else {
            mCommandQueue.add(command);
            Logger.DEFAULT.debug("CommandQueue =bgn=");
            for (ICommand c : mCommandQueue) {
                Logger.DEFAULT.debug("cmd:%s", c.toString());
            }
            Logger.DEFAULT.debug("CommandQueue =end=");
            requestFetchAndExec();
        }
    }

    private void requestFetchAndExec() {
        Logger.DEFAULT.debug("requestFetchAndExec");

        fetchAndExec();
    }

    // Runs the next queued command in state 0; a jump command cancels the queued move commands.
    private void fetchAndExec() {
        Logger.DEFAULT.debug("fetchAndExec(%d,lastExecuteCommand:%s) on %s", mState, mLastExecutingCommand == null ? "null" : mLastExecutingCommand.toString(), Thread.currentThread());

        if (mState != 0) {
            return;
        }

        ICommand cmd = mCommandQueue.peek();
        if (cmd == null) {
            return;
        }
        Logger.DEFAULT.debug("next %s", cmd.toString());

        // Example: with the state non-zero, posting J (a jump), M1 and M2 queues all three. Once
        // the state is 0, the next post or completion runs J and removes M1 and M2.
        if (cmd instanceof IJumpCommand) {
            Logger.DEFAULT.debug("fetchAndExec on Jump .. mLastExecutingCommand = null");
            mLastExecutingCommand = null;
            ICommand jumpCommand = mCommandQueue.poll();

            // ConcurrentLinkedQueue iterators are weakly consistent, so removing inside this loop
            // does not throw.
            for (ICommand c1 : mCommandQueue) {
                if (c1 instanceof IMoveCommand) {
                    Logger.DEFAULT.debug("### found(%s), cancel it by jump operation.", c1.toString());
                    mCommandQueue.remove(c1);
                }
            }

            Logger.DEFAULT.debug("execute %s", jumpCommand.toString());
            mLastExecutingCommand = jumpCommand;
            // If execute calls onCompleted before returning, fetchAndExec is re-entered from
            // inside this call.
            jumpCommand.execute(this);
        } else {
            if (mLastExecutingCommand == null) {
                ICommand executeCommand = mCommandQueue.poll();
                if (executeCommand != null) {
                    Logger.DEFAULT.debug("execute %s", executeCommand.toString());
                    mLastExecutingCommand = executeCommand;
                    executeCommand.execute(this);
                }
            } else {
                Logger.DEFAULT.debug("Still executing lastExecutingCommand:%s", mLastExecutingCommand);
            }
        }
    }

    private ConcurrentLinkedQueue<ICommand> mCommandQueue;
    private int mState;
    private final Object mLock;
    @NonNull
    private Handler mHandler;

    private final int kFetchAndExec = 100;
}
