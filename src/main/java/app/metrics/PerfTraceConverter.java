package app.metrics;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Counter;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.PerfSession;

import java.util.Arrays;
import java.util.List;

import k5.k_2;
import k5.m_2;

/**
 * Converte um {@link Trace} em {@link m_2}
 */
public class PerfTraceConverter {

    public final Trace trace;

    public PerfTraceConverter(@NonNull Trace trace) {
        this.trace = trace;
    }

    /**
     * Builds the result from this trace, its counters, its nested traces, its attributes and its
     * sessions.
     */
    public m_2 toProto() {
        m_2.b_2 b = m_2.z0().R(trace.f())
                .P(trace.h().e())
                .Q(trace.h().d(trace.e()));

        for (Counter counter : trace.d().values()) {
            b.M(counter.b(), counter.a());
        }

        List<Trace> subTraces = trace.i();
        if (!subTraces.isEmpty()) {
            for (Trace sub: subTraces) {
                // Each sub-trace is converted by a new converter, so nesting of any depth is
                // followed.
                b.J(new PerfTraceConverter(sub).toProto());
            }
        }

        b.L(trace.getAttributes());

        k_2[] perfSessions = PerfSession.b(trace.g());
        // The session list is only set when the lookup returns non-null.
        if (perfSessions != null) {
            b.G(Arrays.asList(perfSessions));
        }

        return b.build();
    }
}
