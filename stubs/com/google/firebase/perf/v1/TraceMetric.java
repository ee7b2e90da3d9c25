// Stand-in for com.google.firebase.perf.v1.TraceMetric (the trace record of the Firebase
// Performance Monitoring SDK's report format, which no registry serves). It holds what the builder
// was given; nothing is sent.
package com.google.firebase.perf.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TraceMetric {
    private final String name;
    private final long clientStartTimeUs;
    private final long durationUs;
    private final Map<String, Long> counters;
    private final List<TraceMetric> subtraces;
    private final Map<String, String> customAttributes;
    private final List<PerfSession> perfSessions;

    private TraceMetric(Builder builder) {
        name = builder.name;
        clientStartTimeUs = builder.clientStartTimeUs;
        durationUs = builder.durationUs;
        counters = Collections.unmodifiableMap(new LinkedHashMap<>(builder.counters));
        subtraces = Collections.unmodifiableList(new ArrayList<>(builder.subtraces));
        customAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customAttributes));
        perfSessions = Collections.unmodifiableList(new ArrayList<>(builder.perfSessions));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public long getClientStartTimeUs() {
        return clientStartTimeUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public Map<String, Long> getCountersMap() {
        return counters;
    }

    public List<TraceMetric> getSubtracesList() {
        return subtraces;
    }

    public Map<String, String> getCustomAttributesMap() {
        return customAttributes;
    }

    public List<PerfSession> getPerfSessionsList() {
        return perfSessions;
    }

    public static final class Builder {
        private String name = "";
        private long clientStartTimeUs;
        private long durationUs;
        private final Map<String, Long> counters = new LinkedHashMap<>();
        private final List<TraceMetric> subtraces = new ArrayList<>();
        private final Map<String, String> customAttributes = new LinkedHashMap<>();
        private final List<PerfSession> perfSessions = new ArrayList<>();

        private Builder() {
        }

        /**
         * A null name is stored as given in this stub, unlike the protobuf-generated builder,
         * which throws NullPointerException.
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setClientStartTimeUs(long clientStartTimeUs) {
            this.clientStartTimeUs = clientStartTimeUs;
            return this;
        }

        public Builder setDurationUs(long durationUs) {
            this.durationUs = durationUs;
            return this;
        }

        /**
         * A null key is stored as given in this stub, unlike the protobuf-generated builder, which
         * throws NullPointerException.
         */
        public Builder putCounters(String key, long value) {
            counters.put(key, value);
            return this;
        }

        public Builder addSubtraces(TraceMetric subtrace) {
            subtraces.add(subtrace);
            return this;
        }

        public Builder putAllCustomAttributes(Map<String, String> attributes) {
            customAttributes.putAll(attributes);
            return this;
        }

        public Builder addAllPerfSessions(Iterable<? extends PerfSession> sessions) {
            for (PerfSession session : sessions) {
                perfSessions.add(session);
            }
            return this;
        }

        public TraceMetric build() {
            return new TraceMetric(this);
        }
    }
}
