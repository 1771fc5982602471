/*
 * Tests the parcel helpers, a binder stub and a pending-task registry under Robolectric, without a
 * running service. Each test builds its input in a Parcel, or in tasks, by hand, so the bytes or
 * the states the readers see are fixed. roundTrip gives every Parcelable the same
 * write-rewind-read path through its CREATOR. The looper is idled where task continuations must
 * run before their results are checked.
 */
package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesBaseTest {

    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, and recycles
     * the parcel in finally even when the creator throws.
     */
    private static Object roundTrip(Parcelable value, Parcelable.Creator creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Every field kind reads back under its id; a null string is left out and reads back null. */
    @Test
    public void safeParcelableReadsBackEqual() {
        // The -1 and 1L << 40 values check that a negative int and a long wider than 32 bits both
        // survive the trip.
        StatusRecord record = new StatusRecord(7, 2, -1, 1L << 40, 99L, "sig", null, 17, 123456);
        StatusRecord back = (StatusRecord) roundTrip(record, StatusRecord.CREATOR);
        assertEquals(7, back.cooldownMs);
        assertEquals(2, back.attempts);
        assertEquals(-1, back.lockMs);
        assertEquals(1L << 40, back.expiration);
        assertEquals(99L, back.expiresAt);
        assertEquals("sig", back.signature);
        assertNull(back.version);
        assertEquals(17, back.code);
        assertEquals(123456, back.status);

        // This compares with equals, so it relies on BooleanParcelable's own equality.
        assertEquals(new BooleanParcelable(true), roundTrip(new BooleanParcelable(true), BooleanParcelable.CREATOR));
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // The extras Bundle is nested inside the written object, so its key must come back through
        // the inner parcelable write.
        BundleResult result = (BundleResult) roundTrip(new BundleResult(3, 4, extras), BundleResult.CREATOR);
        assertEquals(3, result.code);
        assertEquals(4, result.requestCode);
        assertEquals("v", result.extras.getString("k"));
    }

    /** A reader skips fields it does not know, and refuses data that is not an object. */
    @Test
    public void readerSkipsUnknownFieldsAndRejectsBadHeader() {
        Parcel parcel = Parcel.obtain();
        // start is the position that finishHeader uses to fill in the object's length once its
        // fields are written.
        int start = ParcelWriter.beginHeader(20293, parcel);
        // Field 9 is one that BooleanParcelable2 does not read, so the reader must step over it by
        // its length.
        ParcelWriter.writeString(parcel, 9, "from a newer writer");
        // A header for field 1 with 4 bytes of data, followed by the int 1 that reads back as
        // true.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(1);
        ParcelWriter.finishHeader(start, parcel);
        // An int after the object checks that the reader stops exactly at the object's end and
        // leaves the position there.
        parcel.writeInt(77);
        parcel.setDataPosition(0);
        BooleanParcelable2 value = (BooleanParcelable2) BooleanParcelable2.CREATOR.createFromParcel(parcel);
        assertTrue(value.value);
        assertEquals(77, parcel.readInt());

        parcel.setDataPosition(0);
        // Overwriting the leading header int with 5 means the data no longer starts as an object,
        // so createFromParcel must throw ParcelException.
        parcel.writeInt(5);
        parcel.setDataPosition(0);
        try {
            BooleanParcelable2.CREATOR.createFromParcel(parcel);
            fail("read a field header as an object");
        } catch (ParcelException expected) {
            // not an object header
        } finally {
            parcel.recycle();
        }
    }

    /** A versioned parcel finds a section by id through the back-patched lengths; ids order as decimal strings. */
    @Test(timeout = 10000)
    public void versionedParcelSeeksSectionsById() {
        Parcel parcel = Parcel.obtain();
        try {
            ParcelSectionHelper writer = new ParcelSectionHelper(parcel);
            writer.beginSection(1);
            parcel.writeInt(11);
            writer.beginSection(2);
            parcel.writeInt(22);
            writer.beginSection(3);
            parcel.writeInt(33);
            writer.beginSection(4);
            // Each seek starts a fresh helper at position 0; after a successful seek, the parcel
            // sits at that section's first int.
            parcel.setDataPosition(0);
            assertTrue(new ParcelSectionHelper(parcel).seekTag(3));
            assertEquals(33, parcel.readInt());
            parcel.setDataPosition(0);
            assertTrue(new ParcelSectionHelper(parcel).seekTag(2));
            assertEquals(22, parcel.readInt());
            // "2" sorts after "12", so the search for 12 stops at section 2.
            parcel.setDataPosition(0);
            assertFalse(new ParcelSectionHelper(parcel).seekTag(12));
        } finally {
            parcel.recycle();
        }
    }

    /** A binder stub checks the interface token and routes each code's Bundle to its handler. */
    @Test
    public void binderStubRoutesBundleByCode() throws Exception {
        Bundle[] received = new Bundle[4];
        // Each handler records its Bundle in its own slot, so the asserts show which handler the
        // code was routed to.
        BundleBinderStub stub = new BundleBinderStub("test.IBundleCallbacks") {
            @Override
            public void onMessage(Bundle bundle) {
                received[0] = bundle;
            }

            @Override
            public void onSessionStart(Bundle bundle) {
                received[1] = bundle;
            }

            @Override
            public void onUpdate(Bundle bundle) {
                received[2] = bundle;
            }

            @Override
            public void onSessionEnd(Bundle bundle) {
                received[3] = bundle;
            }
        };
        Bundle start = new Bundle();
        start.putInt("session", 5);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("test.IBundleCallbacks");
        ParcelWriter.writeParcelable(data, start);
        // Code 3 goes to onSessionStart, slot 1; the reply parcel is null and no flags are passed.
        assertTrue(stub.transact(3, data, null, 0));
        assertEquals(5, received[1].getInt("session"));
        assertNull(received[0]);

        // The same parcel is rewound and rewritten with a valid token, so only the unknown code 9
        // makes transact return false.
        data.setDataPosition(0);
        data.writeInterfaceToken("test.IBundleCallbacks");
        data.writeInt(0);
        assertFalse(stub.transact(9, data, null, 0));
        data.recycle();
    }

    /** Failing all pending work fails the flagged tasks, and the failure and results pass down their chains. */
    @Test
    public void taskChainPassesResultAndFailure() {
        ResultRegistry registry = new ResultRegistry();
        TaskCompletionSource<String> flagged = new TaskCompletionSource<>();
        TaskCompletionSource<String> kept = new TaskCompletionSource<>();
        // The flag marks which pending sources failAll may fail; kept, flagged false, is left for
        // a later result.
        registry.pendingResults.put(flagged, true);
        registry.pendingResults.put(kept, false);
        Task<Integer> failed = flagged.getTask().continueWith(task -> task.getResult().length());
        Task<Integer> passed = kept.getTask().continueWith(task -> task.getResult().length());

        // The flag is failed with RESULT_TIMEOUT before kept gets its result, so each chain ends
        // in a different way.
        registry.failAll(false, Status.RESULT_TIMEOUT);
        kept.setResult("four");
        // continueWith with no executor runs its continuation on the main thread, so the looper
        // must be idled before the tasks are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(failed.isSuccessful());
        Exception failure = failed.getException();
        assertTrue(failure instanceof ApiException);
        assertSame(Status.RESULT_TIMEOUT, ((ApiException) failure).getStatus());
        // "four" has length 4, which passes through the continuation unchanged.
        assertEquals(Integer.valueOf(4), passed.getResult());
    }
}
