package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heartbeat preferences data store: its file survives a reopen, and a corrupt file is replaced. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void close(HeartbeatStorage storage) {
        ContinuationHelper core = (ContinuationHelper) ((AuthCallback) storage.dataStore.dataStore.target).target;
        ((CoroutineJob) core.scope.get().get(CoroutineKeys.JOB_KEY)).cancel(null);
    }

    @Test
    public void heartbeatWrittenThroughTheStoreReadsBackAfterReopening() {
        HeartbeatStorage storage = new HeartbeatStorage(context, "reopen");
        TagSetUpdater store = new TagSetUpdater(storage, "2000-01-02", "agent/1", new NameKey("agent/1"));
        SentinelHolder.runBlockingCoroutine(new DataStoreUpdate(storage.dataStore, store, null));
        close(storage);

        List entries = new HeartbeatStorage(context, "reopen").collectHeartbeats();
        assertEquals(1, entries.size());
        HeartbeatEntry entry = (HeartbeatEntry) entries.get(0);
        assertEquals("agent/1", entry.agent);
        assertEquals(Collections.singletonList("2000-01-02"), entry.dates);
    }

    /** The store's SharedPreferences of the same name migrate in once: the file is emptied, so nothing comes back later. */
    @Test
    public void sharedPreferencesOfTheSameNameMigrateOnce() {
        SharedPreferences old = context.getSharedPreferences("FirebaseHeartBeatmigrate", Context.MODE_PRIVATE);
        old.edit().putStringSet("agent/1", Collections.singleton("2000-01-02")).commit();
        List entries = new HeartbeatStorage(context, "migrate").collectHeartbeats();
        assertEquals(1, entries.size());
        assertEquals("agent/1", ((HeartbeatEntry) entries.get(0)).agent);
        assertTrue(old.getAll().isEmpty());
    }

    @Test
    public void corruptFileIsReplacedByEmptyPreferences() throws Exception {
        File file = new File(context.getFilesDir(), "datastore/FirebaseHeartBeatcorrupt.preferences_pb");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0x0a, 0x05, 0x0a});
        }
        HeartbeatStorage storage = new HeartbeatStorage(context, "corrupt");
        assertTrue(storage.collectHeartbeats().isEmpty());
        close(storage);
        // the replacement was written: reopening reads it without the handler
        assertTrue(new HeartbeatStorage(context, "corrupt").collectHeartbeats().isEmpty());
        assertTrue(file.length() > 3);
    }
}
