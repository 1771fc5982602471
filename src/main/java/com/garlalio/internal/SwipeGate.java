/*
 * Rate-limits a gesture and returns a code: 3 accepts a fresh gesture and arms, 4 rejects one, 2
 * lets a repeat through and 1 drops it.
 */
package com.garlalio.internal;

public final class SwipeGate {
    public boolean armed;
    public boolean locked;
    public boolean active;
    public long lastTime;
    public long lastEmitTime;
    public int count;
    public final int update(final long now, final boolean repeat) {
        final boolean armed = this.armed;
        // An armed gate idle over 3000 ms disarms and resets the count; the fourth fresh gesture
        // locks it, and nothing in this class clears locked.
        if (!repeat) {
            if (armed && now - this.lastTime > 3000L) {
                this.armed = false;
                this.count = 0;
                return 4;
            }
            if (this.locked) {
                return 4;
            }
            if (++this.count > 3) {
                this.locked = true;
                this.armed = false;
                return 4;
            }
            this.armed = true;
            this.lastEmitTime = (this.lastTime = now);
            return 3;
        }
        else {
            // A repeat after 15000 ms idle resets the count but leaves the gate armed.
            if (armed && now - this.lastTime > 15000L) {
                this.count = 0;
            }
            if (armed || this.locked) {
                // While armed or locked, repeats pass at most once per 2000 ms; e.g. after arming
                // at 0, a repeat at 1500 is dropped and one at 2000 passes.
                if (now - this.lastEmitTime < 2000L) {
                    return 1;
                }
                this.lastEmitTime = now;
                return 2;
            }
            else {
                return 1;
            }
        }
    }
}
