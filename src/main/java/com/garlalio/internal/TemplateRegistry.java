/*
 * Process-wide registry of named key template parameters, shared through INSTANCE; registration is
 * synchronized and checks a whole batch before storing it.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/** Key templates by name ("AES256_SIV", ...). A name keeps the parameters it was first given. */
public final class TemplateRegistry {
    public static final TemplateRegistry INSTANCE = new TemplateRegistry();
    private final Map<String, Source> templates = new HashMap<>();

    /**
     * Checks every entry first, so one conflicting name throws before putAll and no entry of the
     * batch is stored; a name given equal parameters again passes.
     */
    public synchronized void registerTemplates(Map<String, ? extends Source> named) throws GeneralSecurityException {
        for (Map.Entry<String, ? extends Source> e : named.entrySet()) {
            Source existing = templates.get(e.getKey());
            if (existing != null && !existing.equals(e.getValue())) {
                throw new GeneralSecurityException("Parameters object with name " + e.getKey() + " already exists (" + existing
                        + "), cannot insert " + e.getValue());
            }
        }
        templates.putAll(named);
    }

}
