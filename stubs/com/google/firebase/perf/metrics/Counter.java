// Stand-in for com.google.firebase.perf.metrics.Counter (Firebase Performance Monitoring SDK,
// which no registry serves): a named count kept by a Trace.
package com.google.firebase.perf.metrics;

public class Counter {
    private final String name;
    private long count;

    public Counter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getCount() {
        return count;
    }

    void increment(long by) {
        count += by;
    }
}
