/*
 * Updates tag bookkeeping inside a transaction where NameKeys map to sets of tags, alongside a
 * running counter and the last tag stored. A tag equal to the last one is moved into the set under
 * indexKey when it currently sits under a key whose value differs from ownerId; a new tag is added
 * under indexKey, counted and remembered as last, evicting the smallest stored tag first when the
 * count would reach 30.
 */
package com.garlalio.internal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TagSetUpdater implements Dispatcher2 {
    public final String tag;
    public final String ownerId;
    public final NameKey indexKey;

    public TagSetUpdater(HeartbeatStorage index, String tag, String ownerId, NameKey indexKey) {
        this.tag = tag;
        this.ownerId = ownerId;
        this.indexKey = indexKey;
    }

    @Override
    public final Object invoke(Object scope) {
        Transaction transaction = (Transaction) scope;
        Long zero = 0L;
        NameKey counterKey = HeartbeatStorage.COUNTER_KEY;
        NameKey lastTagKey = HeartbeatStorage.LAST_TAG_KEY;
        String oldestTag = "";
        String lastTag = (String) ClosedStates.getOrDefault(transaction, lastTagKey, "");

        String tag = this.tag;
        boolean sameTag = lastTag.equals(tag);
        NameKey indexKey = this.indexKey;
        if (sameTag) {
            NameKey ownerKey = HeartbeatStorage.findKeyForTag(transaction, tag);
            // No key holds the tag, or that key's value equals ownerId: nothing changes.
            if (ownerKey == null || ownerKey.value.equals(ownerId)) {
                return null;
            }
            NameKey tagKey = HeartbeatStorage.findKeyForTag(transaction, tag);
            if (tagKey != null) {
                // Sets are copied before editing and written back with put; a set left empty has
                // its key removed from the map instead.
                HashSet set = new HashSet<>((Collection) ClosedStates.getOrDefault(transaction, tagKey, new HashSet<>()));
                set.remove(tag);
                if (set.isEmpty()) {
                    transaction.ensureWritable();
                    transaction.map.remove(tagKey);
                }
                else {
                    transaction.put(tagKey, set);
                }
            }
            HashSet set = new HashSet<>((Collection) ClosedStates.getOrDefault(transaction, indexKey, new HashSet<>()));
            set.add(tag);
            transaction.put(indexKey, set);
            return null;
        }
        long counter = (Long) ClosedStates.getOrDefault(transaction, counterKey, zero);
        // Eviction scans every Set value in the transaction's data for the lexicographically
        // smallest tag, stores its set without that tag and lowers the counter by one. Example:
        // counter 29 drops to 28 here and is then written as 29, so the count stays below 30.
        if (counter + 1L == 30L) {
            // Limit reached: drop the lexicographically smallest entry from all stored sets
            long counter1 = (Long) ClosedStates.getOrDefault(transaction, counterKey, zero);
            Set oldestSet = new HashSet<>();
            String bestTag = null;
            for (Map.Entry entry : (Set<Map.Entry>) transaction.getData().entrySet()) {
                if (entry.getValue() instanceof Set) {
                    Set candidates = (Set) entry.getValue();
                    for (String candidate : (Set<String>) candidates) {
                        if (bestTag != null && bestTag.compareTo(candidate) <= 0) {
                            continue;
                        }
                        oldestTag = ((NameKey) entry.getKey()).value;
                        oldestSet = candidates;
                        bestTag = candidate;
                    }
                }
            }
            HashSet set1 = new HashSet<>(oldestSet);
            set1.remove(bestTag);
            oldestTag.getClass();
            transaction.put(new NameKey(oldestTag), set1);
            counter = counter1 - 1L;
            transaction.put(counterKey, counter);
        }
        HashSet set = new HashSet<>((Collection) ClosedStates.getOrDefault(transaction, indexKey, new HashSet<>()));
        set.add(tag);
        transaction.put(indexKey, set);
        transaction.put(counterKey, counter + 1L);
        transaction.put(lastTagKey, tag);
        return null;
    }
}
