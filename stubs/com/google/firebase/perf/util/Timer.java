// Stand-in for com.google.firebase.perf.util.Timer (Firebase Performance Monitoring SDK, which no
// registry serves): a point in time in microseconds, taken when it is created.
package com.google.firebase.perf.util;

public class Timer {
    private final long micros;

    public Timer() {
        this(System.currentTimeMillis() * 1000L);
    }

    public Timer(long micros) {
        this.micros = micros;
    }

    /** The time of this timer, in microseconds since the epoch. */
    public long getMicros() {
        return micros;
    }

    /** Microseconds from this timer to end. */
    public long getDurationMicros(Timer end) {
        return end.micros - micros;
    }
}
