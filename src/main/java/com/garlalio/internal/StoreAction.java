package com.garlalio.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Heartbeat edits of the preferences (user agent -> set of dates). Kind 0 collects every agent's
 * dates except today's into collected and records the time of this collection under fire-global;
 * kind 1 drops every date except today's (and the agents left without one), recounting fire-count.
 */
public final class StoreAction implements Dispatcher2 {
    public final HeartbeatStorage storage;
    public final int kind;
    public final ArrayList collected = new ArrayList();

    public StoreAction(HeartbeatStorage storage, int kind) {
        this.storage = storage;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope) {
        Transaction transaction = (Transaction) scope;
        long now = System.currentTimeMillis();
        String today = HeartbeatStorage.formatDate(now);
        long count = 0;
        for (Object o : transaction.getData().entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (!(entry.getValue() instanceof Set)) {
                continue;
            }
            Set dates = new HashSet((Set) entry.getValue());
            boolean hasToday = dates.remove(today);
            if (kind == 0) {
                if (!dates.isEmpty()) {
                    collected.add(new HeartbeatEntry(((NameKey) entry.getKey()).value, new ArrayList(dates)));
                }
            } else if (hasToday) {
                Set kept = new HashSet();
                kept.add(today);
                transaction.put((NameKey) entry.getKey(), kept);
                count++;
            } else {
                transaction.put((NameKey) entry.getKey(), null);
            }
        }
        if (kind == 0) {
            transaction.put(HeartbeatStorage.GLOBAL_KEY, now);
        } else {
            transaction.put(HeartbeatStorage.COUNTER_KEY, count == 0 ? null : count);
        }
        return null;
    }
}
