/*
 * Binder service that lets one owner uid run up to three virtual displays, one per pane, and drive
 * them with shell commands, media keys, audio capture, a Bluetooth connect call and a steering
 * bridge. create adds each display to the displays, sizes, densities and packages maps, keyed by
 * the system display id, and paneDisplayIds maps a pane index to that id. release, resize,
 * setDensity and the command methods look displays up by that id. Most entry points call
 * checkOwner, directly or through runDisplayCommand, but close and allDisplaysOn do not.
 * Privileged work runs with the Binder calling identity cleared, and finally blocks restore it.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Binder;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;

import com.garlalio.internal.CipherStrings;
import com.garlalio.internal.ErrorFormatter;
import com.garlalio.internal.KeyUtils;
import com.garlalio.internal.LauncherShellMath;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.MediaSessionBridge;
import com.garlalio.internal.ThrowingDispatcher;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public final class DisplayController extends ILauncherDisplay.Stub implements AutoCloseable {
    private static final int MAX_DENSITY = 320;
    private static final int MAX_DIMENSION = 8192;
    private static final int MIN_DENSITY = 80;
    public final int flags;
    public final Context context;
    public final DisplayManager displayManager;
    public final boolean unlocked;

    public final boolean trusted;
    /**
     * Set by close and never cleared. Most methods refuse to work once it is set, but release and
     * resize do not check it.
     */
    public boolean closed;

    // Virtual display id used by each pane, -1 when none
    public final int[] paneDisplayIds = {-1, -1, -1};
    /**
     * Holds the live virtual displays, keyed by the system display id returned at creation, not by
     * pane index. packages, densities and sizes use the same key.
     */
    public final SparseArray<VirtualDisplay> displays = new SparseArray<>();
    public final MediaSessionBridge mediaController;
    public final ShellCommandRunner shell = new ShellCommandRunner();
    /**
     * Only setDensity writes this. resize falls back to DENSITY_MEDIUM for a display that has no
     * entry.
     */
    public final SparseIntArray densities = new SparseIntArray();
    /**
     * Uid allowed to call the owner-checked methods. While it is -1, checkOwner rejects every
     * caller. It is volatile because checkOwner reads it outside the monitor.
     */
    public volatile int ownerUid = -1;
    /**
     * Package part of the last component launched on each display, handed to the media bridge by
     * dispatchMediaKey and mediaState.
     */
    public final SparseArray<String> packages = new SparseArray<>();
    /**
     * Last width and height given to create or resize. setDensity needs them because
     * VirtualDisplay.resize takes size and density together.
     */
    public final SparseArray<Point> sizes = new SparseArray<>();
    public Object steeringHandle;
    /**
     * Set before the first open attempt in steeringState, so a failed open is not retried and
     * steeringStatus keeps the failure code.
     */
    public boolean steeringOpened;
    public int steeringStatus;

    public DisplayController(Context service) {
        context = service;
        displayManager = service.getSystemService(DisplayManager.class);
        mediaController = new MediaSessionBridge(service);
        trusted = service.checkSelfPermission(CipherStrings.trustedPermission)
                == PackageManager.PERMISSION_GRANTED;
        unlocked = service.checkSelfPermission(CipherStrings.unlockedPermission)
                == PackageManager.PERMISSION_GRANTED;
        // The extra flags apply only on SDK 33 or higher with both permission checks above passed;
        // create ORs this value with 0x10b.
        flags = Build.VERSION.SDK_INT >= 33 && trusted && unlocked
                ? 7168
                : 0;
    }

    // Best-effort reflective wake-up of a newly created display
    public static void wakeDisplay(int displayId) {
        // Gets the owner object through a static getter, then calls a wake method on it. SDK 31
        // and later use the (int, int) overload with 0; older releases use the (int, boolean)
        // overload with true. Any reflective or runtime failure is ignored, so display creation
        // never fails here.
        try {
            final Object inputManager = Class.forName(CipherStrings.wakeOwnerClassName)
                    .getMethod(CipherStrings.wakeOwnerGetterName)
                    .invoke(null);
            final Class<?> im = Class.forName(CipherStrings.wakeTargetClassName);
            if (Build.VERSION.SDK_INT >= 31) {
                im.getMethod(CipherStrings.wakeMethodName,
                        int.class, int.class).invoke(inputManager, displayId, 0);
            } else {
                im.getMethod(CipherStrings.legacyWakeMethodName,
                        int.class, boolean.class).invoke(inputManager, displayId, true);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    @Override
    public final void back(final int displayId) {
        // The id is validated first. runDisplayCommand then does the owner check and requires the
        // display to be live.
        LauncherShellMath.checkDisplay(displayId);
        runDisplayCommand(displayId, CipherStrings.backCommandPrefix + displayId + CipherStrings.backCommandSuffix);
    }

    @Override
    public final void close() {
        // Runs under the monitor so it cannot interleave with create or release. The steering
        // handle is closed first and its errors are swallowed, so the displays are still released.
        synchronized (this) {
            closed = true;
            if (steeringHandle instanceof AutoCloseable) {
                try {
                    MathUtil.closeResource((AutoCloseable) steeringHandle);
                } catch (Exception ignored) {
                }
                steeringHandle = null;
            }

            // Each VirtualDisplay is released before the maps are cleared. paneDisplayIds keeps
            // its old ids, but lookups by them then return null.
            for (int i = 0; i < displays.size(); i++) {
                displays.valueAt(i).release();
            }

            displays.clear();
            packages.clear();
            densities.clear();
            sizes.clear();
        }
    }

    @Override
    public final int connectUsbBluetooth(final String deviceAddress) {
        checkOwner();

        synchronized (this) {
            // Returns status 12 once closed, or when the owner uid belongs to a different Android
            // user than this process.
            if (closed || !android.os.Process.myUserHandle().equals(UserHandle.getUserHandleForUid(ownerUid))) {
                return 12;
            }
        }

        final long identity = Binder.clearCallingIdentity();
        try {
            final Class<?> runtime = DirectBluetoothRuntime.class;
            final Method connect = runtime.getMethod("connect",
                    Context.class, String.class);
            final Object status = connect.invoke(null, context, deviceAddress);
            // The runtime's result becomes the status, but a non-Integer return or a value outside
            // 0..32 becomes 8; for example, -1 and 40 both map to 8.
            final int result = status instanceof Integer ? (Integer) status : 8;
            return result < 0 || result > 32
                    ? 8 : result;
        } catch (NoSuchMethodException e) {
            return 14;
        } catch (InvocationTargetException e) {
            return 15;
        } catch (IllegalAccessException | RuntimeException e) {
            return 16;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public synchronized int create(final int displayId, final int width, final int height,
            final Surface surfaces) {
        checkOwner();
        // The pane index must be 0..2 so it can index paneDisplayIds, and each side must be
        // 1..8192. A closed controller is also rejected here.
        if (closed || displayId < 0 || displayId > 2 || surfaces == null || width < 1 || height < 1
                || width > MAX_DIMENSION || height > MAX_DIMENSION) {
            throw new IllegalArgumentException("Invalid pane");
        }

        final long identity = Binder.clearCallingIdentity();
        try {
            // Replace the display this pane already has
            VirtualDisplay old = displays.get(paneDisplayIds[displayId]);
            if (old != null) {
                displays.remove(paneDisplayIds[displayId]);
                packages.remove(paneDisplayIds[displayId]);
                densities.delete(paneDisplayIds[displayId]);
                sizes.remove(paneDisplayIds[displayId]);
                old.release();
            }

            VirtualDisplay display;
            // The base flags 0x10b are always set, and the flags derived in the constructor are
            // added to them.
            int virtualFlags = flags | 0x10b;

            try {
                // Density starts at DENSITY_MEDIUM (160 dpi) and no densities entry is stored, so
                // later resizes keep 160 until setDensity runs.
                display = displayManager.createVirtualDisplay(
                        "CVA Duoscreen " + (displayId + 1),
                        width,
                        height,
                        DisplayMetrics.DENSITY_MEDIUM,
                        surfaces,
                        virtualFlags);
            } catch (RuntimeException error) {
                // The message records SDK, flags, size, permission state and this process uid, so
                // the rethrown error carries the context of the failed creation.
                final String message = "CVA_DISPLAY_CREATE sdk="
                        + Build.VERSION.SDK_INT
                        + " flags="
                        + virtualFlags
                        + " width="
                        + width
                        + " height="
                        + height
                        + " trusted="
                        + (trusted ? 1 : 0)
                        + " unlocked="
                        + (unlocked ? 1 : 0)
                        + " shell_uid="
                        + android.os.Process.myUid()
                        + "\n" + ErrorFormatter.describeThrowable(error);
                // Keep the original exception type
                if (error instanceof SecurityException) {
                    throw new SecurityException(message, error);
                }
                if (error instanceof IllegalArgumentException) {
                    throw new IllegalArgumentException(message, error);
                }
                throw new IllegalStateException(message, error);
            }
            if (display == null) {
                throw new IllegalStateException("Display unavailable");
            }

            // The system assigns the real display id. It keys every map and is returned to the
            // caller; the pane index is only used for paneDisplayIds.
            final int actualDisplayId = display.getDisplay().getDisplayId();
            wakeDisplay(actualDisplayId);

            displays.put(actualDisplayId, display);
            sizes.put(actualDisplayId, new Point(width, height));

            paneDisplayIds[displayId] = actualDisplayId;

            return actualDisplayId;
        } finally {
            // The incoming Surface is released whether creation succeeds or throws.
            surfaces.release();
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public synchronized boolean dispatchMediaKey(final KeyEvent keys) {
        checkOwner();
        // Returns false instead of throwing when closed, for a null event, for a key code KeyUtils
        // rejects, or for an owner in another Android user. The owner check above still throws.
        if (closed || keys == null || !KeyUtils.isTypeCodeAllowed(keys.getKeyCode())
                || !android.os.Process.myUserHandle().equals(UserHandle.getUserHandleForUid(ownerUid))) {
            return false;
        }

        final long identity = Binder.clearCallingIdentity();
        try {
            return mediaController.dispatch(keys, packages);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public final void gesture(final int displayId, final int x1, final int y1, final int x2,
            final int y2, final long duration, final boolean tap) {
        // Bounds are checked before the display id: every coordinate must lie in 0..8192.
        if (Math.max(Math.max(x1, y1), Math.max(x2, y2)) > MAX_DIMENSION) {
            ThrowingDispatcher.throwIllegalArgument("Invalid coordinates");
            return;
        }
        LauncherShellMath.checkDisplay(displayId);
        if (Math.min(Math.min(x1, y1), Math.min(x2, y2)) < 0) {
            ThrowingDispatcher.throwIllegalArgument("Invalid coordinates");
            return;
        }
        final String prefix = CipherStrings.gestureCommandPrefix + displayId;
        // A tap uses only the end point x2,y2. A swipe clamps the duration to 100..1500; for
        // example, 50 becomes 100 and 3000 becomes 1500.
        final String command = tap
                ? prefix + " tap " + x2 + " " + y2
                : prefix + " swipe " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Math.max(100L, Math.min(1500L, duration));
        runDisplayCommand(displayId, command);
    }

    /**
     * Throws unless ownerUid is set and equals the Binder calling uid. Callers must invoke it
     * before clearing the calling identity, because clearing changes what getCallingUid returns.
     */
    public final void checkOwner() {
        if (ownerUid < 0 || Binder.getCallingUid() != ownerUid) {
            throw new SecurityException("Wrong session owner");
        }
    }

    @Override
    public final void launch(final int displayId, final String component) {
        checkOwner();
        // The component must be package/class built only from letters, digits, underscore, dot and
        // dollar, such as a.b/.Main, so quotes and spaces are rejected.
        if (component == null || !component.matches("[A-Za-z0-9_.$]+/[A-Za-z0-9_.$]+")) {
            ThrowingDispatcher.throwIllegalArgument("Invalid component");
            return;
        }
        // The Android user id is the uid divided by 100000; for example, uid 1010123 gives user
        // 10.
        final int user = ownerUid / 100000;
        LauncherShellMath.checkDisplay(displayId);
        if (user < 0 || !component.contains("/")) {
            ThrowingDispatcher.throwIllegalArgument("Invalid launch target");
            return;
        }
        // The component is wrapped in single quotes, with any single quote escaped for the shell.
        final String command = CipherStrings.startCommandPrefix
                + user + CipherStrings.displayArgument
                + displayId + CipherStrings.componentArgument
                + "'" + component.replace("'", "'\"'\"'") + "'";
        runDisplayCommand(displayId, command);
        // The package is recorded only after the command succeeded, and only if the display still
        // exists. For example, a.b/.Main stores a.b.
        synchronized (this) {
            if (displays.get(displayId) != null) {
                packages.put(displayId, component.substring(0, component.indexOf('/')));
            }
        }
    }

    public final void runDisplayCommand(final int displayId, final String command) {
        checkOwner();

        synchronized (this) {
            // Display 0 and unknown ids are refused. The check holds the monitor, but the command
            // runs outside it, so a slow shell does not block the synchronized methods.
            if (closed || displayId <= 0 || displays.get(displayId) == null) {
                throw new IllegalArgumentException("Unknown display");
            }
        }

        final long identity = Binder.clearCallingIdentity();
        try {
            // Any nonzero result from the shell runner, which is given 15 as its second argument,
            // becomes an IllegalStateException.
            if (LauncherShellMath.notEqual(0, shell.runCommand(command, 15))) {
                throw new IllegalStateException("Display command failed");
            }
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public synchronized android.os.Bundle mediaState() {
        checkOwner();
        // A closed controller, or an owner in another Android user, gets an empty Bundle rather
        // than an error.
        if (closed
                || !android.os.Process.myUserHandle().equals(UserHandle.getUserHandleForUid(ownerUid))) {
            return new android.os.Bundle();
        }

        final long identity = Binder.clearCallingIdentity();
        try {
            return mediaController.state(packages);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    public final synchronized boolean allDisplaysOn() {
        // Has no owner check. Returns false when closed or with no displays, and returns false as
        // soon as any display lacks its Display or is not in STATE_ON.
        if (closed || displays.size() == 0) {
            return false;
        }

        for (int i = 0; i < displays.size(); i++) {
        Display display = displays.valueAt(i).getDisplay();
            if (display == null || display.getState() != Display.STATE_ON) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void openMaps(final int displayId, final String query, final boolean navigate) {
        checkOwner();
        final int user = ownerUid / 100000;
        LauncherShellMath.checkDisplay(displayId);
        // A null query or a negative user id falls through to the final throw.
        if (user >= 0 && query != null) {
            final int length = query.length();
            int codePoint;
            // Accept only queries that contain a non-whitespace character
            for (int index = 0; index < length; index += Character.charCount(codePoint)) {
                codePoint = query.codePointAt(index);
                if (!Character.isWhitespace(codePoint)) {
                    // Length is measured on the untrimmed query. Over 300 characters breaks out of
                    // the loop to the throw.
                    if (query.length() <= 300) {
                        final String encoded;
                        try {
                            // URLEncoder writes spaces as +, which is replaced with %20. For
                            // example, " Main St " becomes Main%20St after trimming.
                            encoded = URLEncoder.encode(query.trim(), "UTF-8").replace("+", "%20");
                        } catch (UnsupportedEncodingException e) {
                            throw new IllegalStateException(e);
                        }
                        // navigate selects a driving navigation URI; otherwise a geo search URI is
                        // used.
                        final String uri = navigate
                                ? MathUtil.concatAll("google.navigation:q=", encoded, "&mode=d")
                                : MathUtil.concatTwo("geo:0,0?q=", encoded);
                        runDisplayCommand(displayId, CipherStrings.startCommandPrefix + user
                                + CipherStrings.displayArgument + displayId + CipherStrings.mapsViewArgument
                                + "'" + uri + "'");
                        return;
                    }
                    break;
                }
            }
        }
        // Reached for null, blank or over-long queries and for negative users.
        ThrowingDispatcher.throwIllegalArgument("Invalid Maps destination");
    }

    @Override
    public synchronized ParcelFileDescriptor openMediaAudio(final int sampleRate, final int channelCount) {
        checkOwner();
        // Accepts only 16000, 44100 or 48000 Hz with one or two channels, and nothing after close.
        if (closed || sampleRate != 16000 && sampleRate != 44100 && sampleRate != 48000
                || channelCount != 1 && channelCount != 2) {
            throw new IllegalArgumentException("Invalid audio format");
        }
        final long identity = Binder.clearCallingIdentity();
        try {
            // The runtime's open method supplies the descriptor. A missing method, an access
            // failure or an exception inside open becomes IllegalStateException.
            return (ParcelFileDescriptor) DirectAudioRuntime.class
                    .getMethod("open", Context.class, int.class, int.class)
                    .invoke(null, context, sampleRate, channelCount);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Media audio capture is unavailable", e);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public final void openWaze(final int displayId, final String query, final boolean navigate) {
        checkOwner();
        final int user = ownerUid / 100000;
        LauncherShellMath.checkDisplay(displayId);
        if (user >= 0) {
            // Reuses the maps view argument with the maps package name swapped for com.waze. The
            // query, including null, goes to buildWazeUri unchecked here.
            final String template = CipherStrings.mapsViewArgument
                    .replace("com.google.android.apps.maps", "com.waze");
            final String uri = LauncherShellMath.buildWazeUri(query, navigate);
            runDisplayCommand(displayId, CipherStrings.startCommandPrefix + user
                    + CipherStrings.displayArgument + displayId + template + "'" + uri + "'");
            return;
        }
        ThrowingDispatcher.throwIllegalArgument("Invalid user");
    }

    @Override
    public synchronized void release(final int displayId) {
        checkOwner();
        final long identity = Binder.clearCallingIdentity();
        try {
            // An unknown id does nothing beyond the owner check. Entries are removed before the
            // display is released. paneDisplayIds is not updated, so a later create for that pane
            // finds nothing under the old id.
            VirtualDisplay display = displays.get(displayId);
            displays.remove(displayId);
            packages.remove(displayId);
            densities.delete(displayId);
            sizes.remove(displayId);
            if (display != null) {
                display.release();
            }
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public synchronized void resize(final int displayId, final int width, final int height) {
        checkOwner();
        if (width < 1 || height < 1 || width > MAX_DIMENSION || height > MAX_DIMENSION) {
            throw new IllegalArgumentException("Invalid size");
        }
        final long identity = Binder.clearCallingIdentity();
        try {
            // An unknown display id is ignored. The stored density, or DENSITY_MEDIUM when
            // setDensity never ran, is reapplied because resize takes all three values.
            VirtualDisplay display = displays.get(displayId);
            if (display != null) {
                display.resize(width, height, densities.get(displayId, DisplayMetrics.DENSITY_MEDIUM));
                sizes.put(displayId, new Point(width, height));
            }
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public synchronized void setDensity(final int displayId, final int density) {
        checkOwner();
        // Density must be 80..320 dpi. It is checked before the display lookup, so a bad value is
        // reported even for an unknown id.
        if (density < MIN_DENSITY || density > MAX_DENSITY) {
            throw new IllegalArgumentException("Invalid density");
        }
        VirtualDisplay display = displays.get(displayId);
        if (closed || display == null) {
            throw new IllegalArgumentException("Unknown display");
        }
        final long identity = Binder.clearCallingIdentity();
        try {
            // create always stores a size for its display, which supplies the current width and
            // height here.
            Point size = sizes.get(displayId);
            display.resize(size.x, size.y, density);
            densities.put(displayId, density);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public synchronized android.os.Bundle steeringState() {
        checkOwner();
        android.os.Bundle state = new android.os.Bundle();

        // Status 4 marks a closed controller or an owner in another Android user.
        if (closed
                || !android.os.Process.myUserHandle().equals(UserHandle.getUserHandleForUid(ownerUid))) {
            state.putInt("status", 4);
            return state;
        }

        final long identity = Binder.clearCallingIdentity();
        try {
            // Opening is attempted only once. A missing open method leaves status 0, and any other
            // failure sets status 3.
            if (!steeringOpened) {
                steeringOpened = true;
                try {
                    final Class<?> bridgeClass = DirectSteeringRuntime.class;
                    final Method open = bridgeClass.getMethod(
                            "open", Context.class, String.class);
                    steeringHandle = open.invoke(null, context, "com.nghien.carviewapp.duodirect.auto");
                } catch (NoSuchMethodException missing) {
                    steeringStatus = 0;
                } catch (ReflectiveOperationException | RuntimeException error) {
                    steeringStatus = 3;
                }
            }

            // The handle's state() Bundle is returned as is; a non-Bundle result sets status 3.
            if (steeringHandle != null) {
                final Method stateMethod = steeringHandle.getClass().getMethod("state");
                Object value = stateMethod.invoke(steeringHandle);
                if (value instanceof android.os.Bundle) {
                    return (android.os.Bundle) value;
                }
                steeringStatus = 3;
            }

            state.putInt("status", steeringStatus);
            return state;
        } catch (ReflectiveOperationException | RuntimeException error) {
            state.putInt("status", 3);
            return state;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
}
