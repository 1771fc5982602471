/*
 * Immutable value pairing an event type with a timestamp, whose equals, hashCode and toString are
 * all built from both fields.
 */
package com.garlalio.internal;

public final class EventRecord {
    public final int eventType;
    public final long eventTimestamp;

    public EventRecord(int eventType, long eventTimestamp) {
        this.eventType = eventType;
        this.eventTimestamp = eventTimestamp;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof EventRecord) {
            EventRecord other = (EventRecord) object;
            return this.eventType == other.eventType
                    && this.eventTimestamp == other.eventTimestamp;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the same two fields that equals compares, so equal records hash alike; the long
        // timestamp is folded to an int by XORing its high and low 32-bit halves.
        int eventTypeHash = this.eventType ^ 1000003;
        long timestamp = this.eventTimestamp;
        int timestampHash = (int) (timestamp ^ (timestamp >>> 32));
        return (eventTypeHash * 1000003) ^ timestampHash;
    }

    @Override
    public final String toString() {
        // For eventType 3 and eventTimestamp 1000 this yields EventRecord{eventType=3,
        // eventTimestamp=1000}.
        StringBuilder sb = new StringBuilder();
        sb.append("EventRecord{eventType=");
        sb.append(this.eventType);
        sb.append(", eventTimestamp=");
        sb.append(this.eventTimestamp);
        sb.append("}");
        return sb.toString();
    }
}
