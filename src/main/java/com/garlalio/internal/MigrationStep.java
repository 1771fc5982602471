package com.garlalio.internal;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data store's init step that runs its migrations (SharedPreferences migrations, CheckRequest)
 * on the data read from the file. Each migration sees and returns the preferences by name; the step
 * completes without suspending, so it keeps no completion or label of its own.
 */
public final class MigrationStep {
    public final List migrations;
    private final List ran = new ArrayList();

    public MigrationStep(List migrations, Continuation2 completion, int label) {
        this.migrations = migrations;
    }

    public Transaction migrate(Transaction data, Continuation2 continuation) {
        Map byName = new LinkedHashMap();
        for (Object o : data.map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            byName.put(((NameKey) e.getKey()).value, e.getValue());
        }
        for (Object o : migrations) {
            CheckRequest migration = (CheckRequest) o;
            if (Boolean.TRUE.equals(migration.resume(byName, continuation))) {
                byName = (Map) migration.migrate.invoke(
                        migration.context.getSharedPreferences(migration.name, Context.MODE_PRIVATE), byName, continuation);
                ran.add(migration);
            }
        }
        Map map = new LinkedHashMap();
        for (Object o : byName.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            map.put(new NameKey((String) e.getKey()), e.getValue());
        }
        return new Transaction(map, true);
    }

    /** After the migrated data is written: each migration that ran removes what it moved from its source. */
    public void cleanUp() {
        try {
            for (Object migration : ran) {
                ((CheckRequest) migration).cleanUp();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ran.clear();
    }
}
