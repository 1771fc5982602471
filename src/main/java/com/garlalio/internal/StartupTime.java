/*
 * Immutable value holding three millisecond readings: wall-clock, elapsed realtime and uptime.
 * equals, hashCode and toString all cover all three fields.
 */
package com.garlalio.internal;

public final class StartupTime {
    public final long epochMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    public StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StartupTime) {
            StartupTime startupTime = (StartupTime) o;
            return this.epochMillis == startupTime.epochMillis
                    && this.elapsedRealtime == startupTime.elapsedRealtime
                    && this.uptimeMillis == startupTime.uptimeMillis;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long epoch = this.epochMillis;
        // Each long is folded to an int by XOR of its high and low words; for example 4294967301
        // (high 1, low 5) folds to 4.
        int hash = (((int) (epoch ^ (epoch >>> 32))) ^ 1000003) * 1000003;
        long elapsed = this.elapsedRealtime;
        // Each step XORs the next folded field into the running hash and multiplies by 1000003,
        // letting the int overflow.
        int hash2 = (hash ^ ((int) ((elapsed >>> 32) ^ elapsed))) * 1000003;
        long uptime = this.uptimeMillis;
        // The last field is only XORed in, without a final multiply.
        return (((int) ((uptime >>> 32) ^ uptime)) ^ hash2);
    }

    @Override
    public final String toString() {
        long epoch = this.epochMillis;
        long elapsed = this.elapsedRealtime;
        long uptime = this.uptimeMillis;
        StringBuilder sb = new StringBuilder();
        sb.append("StartupTime{epochMillis=");
        sb.append(epoch);
        sb.append(", elapsedRealtime=");
        sb.append(elapsed);
        sb.append(", uptimeMillis=");
        sb.append(uptime);
        sb.append("}");
        return sb.toString();
    }
}
