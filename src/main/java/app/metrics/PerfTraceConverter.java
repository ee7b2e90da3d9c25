/*
 * Recursively turns a Firebase Performance Trace into a TraceMetric protobuf. It copies the name,
 * the start time and duration in microseconds, the counters, the custom attributes and the sorted
 * sessions. Each sub-trace becomes a nested TraceMetric built by a new converter.
 */
package app.metrics;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.PerfSession;

import java.util.Arrays;
import java.util.List;

import com.google.firebase.perf.v1.TraceMetric;

/**
 * Converte um {@link Trace} em {@link TraceMetric}
 */
public class PerfTraceConverter {

    public final Trace trace;

    public PerfTraceConverter(@NonNull Trace trace) {
        this.trace = trace;
    }

    public TraceMetric toProto() {
        // The duration is measured from the start timer to the end timer, in microseconds.
        TraceMetric.Builder b = TraceMetric.newBuilder().setName(trace.getName())
                .setClientStartTimeUs(trace.getStartTime().getMicros())
                .setDurationUs(trace.getStartTime().getDurationMicros(trace.getEndTime()));

        for (Counter counter : trace.getCounters().values()) {
            b.putCounters(counter.getName(), counter.getCount());
        }

        List<Trace> subTraces = trace.getSubtraces();
        if (!subTraces.isEmpty()) {
            for (Trace sub: subTraces) {
                // Each nested trace recurses through its own converter, so the output nesting
                // follows the sub-trace tree.
                b.addSubtraces(new PerfTraceConverter(sub).toProto());
            }
        }

        b.putAllCustomAttributes(trace.getAttributes());

        com.google.firebase.perf.v1.PerfSession[] perfSessions = PerfSession.buildAndSort(trace.getSessions());
        // Sessions are added only when buildAndSort returns a non-null array.
        if (perfSessions != null) {
            b.addAllPerfSessions(Arrays.asList(perfSessions));
        }

        return b.build();
    }
}
