package com.garlalio.internal;

import java.util.ArrayList;
import java.util.HashMap;

/** Receivers registered inside the app, and the broadcasts queued for delivery to them. */
public final class BroadcastRegistry {
    public final HashMap<Object, ArrayList<Object>> receivers = new HashMap<>();
    public final ArrayList<Object> pendingBroadcasts = new ArrayList<>();
}
