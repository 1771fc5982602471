/*
 * Robolectric tests for internal compatibility classes that mirror AndroidX behaviour. They cover
 * menu providers that follow a lifecycle, an observer's state while it handles an event, padding
 * taken from window insets, saved state sent through a parcel, background tinting, and the guard
 * that holds back queued actions after state is saved. Each test drives the class directly with
 * hand-made events, insets, parcels or views.
 */
package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.MenuProvider;
import androidx.customview.view.AbsSavedState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidxCompatTest {

    // The events a lifecycle sends one observer, in order, as it moves between states.
    private static void dispatch(LifecycleEventHandler observer, Lifecycle.Event... events) {
        for (Lifecycle.Event event : events) {
            // Every event goes to the same observer with the shared OWNER.
            observer.onStateChanged(OWNER, event);
        }
    }

    /**
     * Fails the test if any observer asks the owner for its lifecycle, which shows that they work
     * from the events alone.
     */
    private static final LifecycleOwner OWNER = () -> {
        throw new AssertionError("the observers never ask for the lifecycle");
    };

    /** A menu provider tied to RESUMED is shown only while resumed, and dropped for good on destroy. */
    @Test
    public void menuProviderFollowsLifecycle() {
        int[] rebuilds = {0};
        // The callback counts how often the registry asks for the menu to be rebuilt.
        ProviderRegistry menus = new ProviderRegistry(() -> rebuilds[0]++);
        MenuProvider provider = new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater inflater) {
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                return false;
            }
        };
        LifecycleEventHandler observer = new LifecycleEventHandler(menus, Lifecycle.State.RESUMED, provider);

        // CREATED and STARTED are both below RESUMED, so the provider stays out.
        dispatch(observer, Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START);
        assertTrue(menus.providers.isEmpty());
        dispatch(observer, Lifecycle.Event.ON_RESUME);
        assertEquals(List.of(provider), menus.providers);
        dispatch(observer, Lifecycle.Event.ON_PAUSE);
        assertTrue(menus.providers.isEmpty());
        // After the second resume and pause, destroy must leave the provider gone and only
        // unregister it.
        dispatch(observer, Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP,
                Lifecycle.Event.ON_DESTROY);
        assertTrue(menus.providers.isEmpty());
        // added, removed, added, removed on pause, unregistered on destroy
        assertEquals(5, rebuilds[0]);
    }

    /** While an observer handles an event it holds the lower of its old and new state, then the new one. */
    @Test
    public void observerHoldsLowerStateWhileHandling() {
        TimeBoundedRunner runner = new TimeBoundedRunner();
        List<Lifecycle.State> seen = new ArrayList<>();
        // Records the state the runner holds at the moment the delegate runs.
        runner.delegate = (source, event) -> seen.add(runner.deadline);
        runner.deadline = Lifecycle.State.CREATED;
        // CREATED to ON_START: the target is STARTED and the lower of the two is CREATED, so the
        // delegate sees CREATED and the runner ends at STARTED.
        runner.runWithDeadline(OWNER, Lifecycle.Event.ON_START);
        assertEquals(Lifecycle.State.STARTED, runner.deadline);
        // STARTED to ON_STOP: the target CREATED is already the lower state, so both readings are
        // CREATED.
        runner.runWithDeadline(OWNER, Lifecycle.Event.ON_STOP);
        assertEquals(List.of(Lifecycle.State.CREATED, Lifecycle.State.CREATED), seen);
        assertEquals(Lifecycle.State.CREATED, runner.deadline);

        runner.delegate = (source, event) -> {
            throw new IllegalStateException("observer failed");
        };
        runner.deadline = Lifecycle.State.RESUMED;
        try {
            // RESUMED to ON_PAUSE with a failing delegate: the runner has already lowered to
            // STARTED, and the exception leaves it there.
            runner.runWithDeadline(OWNER, Lifecycle.Event.ON_PAUSE);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(Lifecycle.State.STARTED, runner.deadline);
        }
    }

    /** Mode 1 pads by the system bars, mode 0 only by the keyboard and cutout, on top of the view's own padding. */
    @Test
    public void insetsPaddingAddsWindowInsets() {
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 24, 3, 48))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
                .build();
        View view = new View(RuntimeEnvironment.getApplication());

        // Mode 1 adds the system bars to the base padding: 10+1, 20+24, 30+3 and 40+48 give 11,
        // 44, 33 and 88.
        new InsetsPaddingListener(10, 20, 30, 40, 1).onApplyWindowInsets(view, insets);
        assertEquals(List.of(11, 44, 33, 88),
                List.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));

        // Mode 0 ignores the system bars and adds the 300 keyboard inset at the bottom, 40+300 =
        // 340. The result starts from the base padding passed in, not from the padding the first
        // call left on the view.
        new InsetsPaddingListener(10, 20, 30, 40, 0).onApplyWindowInsets(view, insets);
        assertEquals(List.of(10, 20, 30, 340),
                List.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
    }

    /** The search view's iconified flag survives a parcel; the base state must come without a super state. */
    @Test
    public void savedStateSurvivesParcel() {
        SearchViewSavedState state = new SearchViewSavedState(AbsSavedState.EMPTY_STATE);
        state.isIconified = true;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SearchViewSavedState restored = SearchViewSavedState.CREATOR.createFromParcel(parcel);
        assertTrue(restored.isIconified);
        assertSame(AbsSavedState.EMPTY_STATE, restored.getSuperState());

        SavedStateCreator base = new SavedStateCreator(0);
        parcel.setDataPosition(0);
        // Rewinding and overwriting reuses the parcel; a null parcelable read back gives the
        // shared EMPTY_STATE instance.
        parcel.writeParcelable(null, 0);
        parcel.setDataPosition(0);
        assertSame(AbsSavedState.EMPTY_STATE, base.createFromParcel(parcel));

        parcel.setDataPosition(0);
        // A real saved state placed where no super state is allowed must be refused with a
        // non-empty message.
        parcel.writeParcelable(restored, 0);
        parcel.setDataPosition(0);
        try {
            base.createFromParcel(parcel, SearchViewSavedState.class.getClassLoader());
            fail();
        } catch (IllegalStateException expected) {
            assertFalse(expected.getMessage().isEmpty());
        } finally {
            parcel.recycle();
        }
    }

    /** A stored background tint colours the background; the view's own tint, once set, wins over it. */
    @Test
    public void backgroundTintPrefersTheViewsOwnTint() {
        View view = new View(RuntimeEnvironment.getApplication());
        ColorDrawable background = new ColorDrawable(Color.WHITE);
        view.setBackground(background);
        BackgroundTintHelper helper = new BackgroundTintHelper(view);

        // With no tint of the view's own, the helper's red tint reaches the drawable as an SRC_IN
        // filter.
        helper.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), background.getColorFilter());

        view.setBackgroundTintList(ColorStateList.valueOf(Color.BLUE));
        // Reapplying after the view gets a blue tint picks blue over the stored red.
        helper.applyTint();
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), background.getColorFilter());
    }

    /** Once the modules' state is saved, queued actions refuse to run unless state loss is allowed;
     *  a configuration change or a new intent lifts that. */
    @Test
    public void configurationChangeOrNewIntentLiftsTheSavedStateGuard() {
        FeatureBase modules = new ExtendedFeatureBase();
        int[] runs = {0};
        // State is marked as saved before the action is queued, so runPending(false) must throw
        // without running it.
        modules.saveStateBundle();
        modules.pendingActions.add(() -> runs[0]++);
        try {
            modules.runPending(false);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(0, runs[0]);
        }
        // Mode 0 takes a configuration change and clears the guard, and the queued action then
        // runs once.
        new ConfigOrIntentConsumer(modules, 0).accept(new Configuration());
        modules.runPending(false);
        assertEquals(1, runs[0]);

        modules.saveStateBundle();
        modules.pendingActions.add(() -> runs[0]++);
        // Mode 1 does the same for a new intent, which takes the count to 2.
        new ConfigOrIntentConsumer(modules, 1).accept(new Intent());
        modules.runPending(false);
        assertEquals(2, runs[0]);
    }
}
