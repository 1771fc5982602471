/*
 * Keeps a process-wide synchronized map from string keys to handle objects, and can drop every
 * entry whose value is one given handle.
 */
package com.garlalio.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CallbackRegistry {
    public static final Map<String, Object> callbacks = Collections.synchronizedMap(new HashMap());

    public static void unregister(Object networkHandle) {
        // Matching keys are gathered first and removed afterwards, because removing entries inside
        // the entrySet loop would break that iteration.
        ArrayList arrayList = new ArrayList();
        synchronized (callbacks) {
            for (Map.Entry<String, Object> entry : callbacks.entrySet()) {
                // Compares by identity, so an equal but distinct object is not matched.
                if (entry.getValue() == networkHandle) {
                    arrayList.add(entry.getKey());
                }
            }
        }
        Map map = callbacks;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            map.remove((String) it.next());
        }
    }
}
