/*
 * Stand-in for com.draratro.jp.DrmManager.TaskRunner of the DRM library (its Java part). It runs
 * the asynchronous DRM operations one after another on a background thread and hands each result
 * to its callback on the main thread.
 */
package com.draratro.jp.DrmManager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    public interface Callback<R> {
        void onComplete(R result);
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task in the background. The callback gets its result, or null when the task threw.
     */
    public <R> void executeAsync(final Callable<R> callable, final Callback<R> callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final R r = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(r);
                    }
                });
            }
        });
    }
}
