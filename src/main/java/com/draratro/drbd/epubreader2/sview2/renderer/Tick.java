/*
 * Paces frames at 60 fps using wall-clock milliseconds kept in static state that every caller
 * shares. syncFrame sleeps for whatever remains of the frame budget since the last recorded tick,
 * then records the current time.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * フレームレートに応じた描画の同期
 */
class Tick {
    private static final float kFPS = 60.f;
    private static long currentTick = Long.MIN_VALUE;

    public static long getTick() {
        return System.currentTimeMillis();
    }

    /**
     * 次のフレームに描画を同期する
     */
    public static void syncFrame() {
        // The Long.MIN_VALUE sentinel means no tick has been recorded yet. The first call treats
        // the gap as MAX_VALUE, so it never sleeps.
        long deltaTick = currentTick == Long.MIN_VALUE ? Long.MAX_VALUE : getTick() - currentTick;

        // 1000/60 = 16.67 is truncated to 16. For example, 10 ms since the last tick sleeps 6 ms,
        // while 20 ms gives -4 and does not sleep.
        long sleepTime = (long)(1000f / kFPS) - deltaTick;
        if(sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {

            }
        }

        // The tick is taken after the sleep, so the next frame is measured from the wake-up time.
        currentTick = getTick();
    }

    /**
     * 現在のフレーム時間を記録
     */
    public static void updateCurrentTick() {
        // Records the current time without sleeping, which shortens the next syncFrame wait.
        currentTick = getTick();
    }

    /**
     * 現在のフレーム時間を取得
     */
    public static long getCurrentTick() {
        return currentTick;
    }
}
