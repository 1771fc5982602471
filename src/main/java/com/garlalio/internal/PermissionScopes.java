package com.garlalio.internal;

import java.util.Iterator;
import java.util.Set;

/**
 * Publishes the user-agent string: the registered library versions, joined once at creation, plus
 * whatever the global registrar in listener holds when the string is read.
 */
public final class PermissionScopes {
    public final String scopeString;
    public final VersionRegistrar listener;

    public PermissionScopes(Set entries, VersionRegistrar listener) {
        this.scopeString = joinScopes(entries);
        this.listener = listener;
    }

    // "name/version" tokens separated by single spaces
    public static String joinScopes(Set entries) {
        StringBuilder sb = new StringBuilder();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            RegistryEntry entry = (RegistryEntry) it.next();
            sb.append(entry.name).append('/').append(entry.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
