// Stand-in for com.google.firebase.perf.metrics.Trace (Firebase Performance Monitoring SDK, which
// no registry serves). It keeps its attributes, its start and stop times, counters, sub-traces and
// sessions so they can be read back (app.metrics.PerfTraceConverter turns them into a
// TraceMetric); nothing is reported.
package com.google.firebase.perf.metrics;

import com.google.firebase.perf.session.PerfSession;
import com.google.firebase.perf.util.Timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private Timer startTime;
    private Timer endTime;
    private final Map<String, Counter> counters = new LinkedHashMap<>();
    private final List<Trace> subtraces = new ArrayList<>();
    private final List<PerfSession> sessions = new ArrayList<>();

    public void start() {
        startTime = new Timer();
    }

    public void stop() {
        endTime = new Timer();
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Counter counter = counters.get(metricName);
        if (counter == null) {
            counter = new Counter(metricName);
            counters.put(metricName, counter);
        }
        counter.increment(incrementBy);
    }

    /** When start() ran, or null before it. */
    public Timer getStartTime() {
        return startTime;
    }

    /** When stop() ran, or null before it. */
    public Timer getEndTime() {
        return endTime;
    }

    public Map<String, Counter> getCounters() {
        return new LinkedHashMap<>(counters);
    }

    /** Traces run inside this one; the stand-in records none. */
    public List<Trace> getSubtraces() {
        return new ArrayList<>(subtraces);
    }

    /** The sessions this trace ran in; the stand-in records none. */
    public List<PerfSession> getSessions() {
        return new ArrayList<>(sessions);
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }
}
