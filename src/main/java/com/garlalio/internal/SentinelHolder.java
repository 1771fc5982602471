/*
 * Holds unrelated static helpers: card-style view building, a diagnostic connection journal,
 * Bluetooth address lookup, coroutine launch, blocking and context-switch plumbing, Play services
 * task completion, AES-GCM decryption and HPKE codec entries. The journal lives in the
 * "duo_connection_journal" preferences under two keys. logJournalEvent appends to "events" and
 * copies control-related lines to "controls". getJournalLines, getJournalDump and
 * reportRecoveryFailure read those keys back, together with BoxModeHelper's journal, into one
 * capped text. The view helpers all size through dpToPx, so dimensions follow each view's display
 * density.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.TelemetryLogging;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.locks.LockSupport;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class SentinelHolder {
    public static final FailureMarker guard = new FailureMarker();
    /**
     * Play services feature descriptor named CLIENT_TELEMETRY at version 1; the array form wraps
     * it for APIs that take several features.
     */
    public static final Feature clientTelemetryKey = new Feature("CLIENT_TELEMETRY", 1L);
    public static final Feature[] clientTelemetryKeys = {SentinelHolder.clientTelemetryKey};
    public static final PrivateKeyEntry hpkeParametersSerializer;
    public static final NamedReference hpkeParametersParser;
    public static final TypeHandlerBinding hpkePublicKeySerializer;
    public static final NamedDescriptor hpkePublicKeyParser;
    public static final TypeHandlerBinding hpkePrivateKeySerializer;
    public static final NamedDescriptor hpkePrivateKeyParser;

    static {
        // Builds six HPKE codec entries: three pair a key class with an HpkeSerializerFn, and
        // three pair a Tink type URL with an HpkeParserFn.
        Class<HpkeParams> parametersClass = HpkeParams.class;
        HpkeSerializerFn parametersSerializerFn = new HpkeSerializerFn(0);
        hpkeParametersSerializer = new PrivateKeyEntry(parametersClass, parametersSerializerFn);
        HpkeParserFn parametersParserFn = new HpkeParserFn(1);
        hpkeParametersParser = new NamedReference("type.googleapis.com/google.crypto.tink.HpkePrivateKey", parametersParserFn);
        Class<HpkePubKey> publicKeyClass = HpkePubKey.class;
        HpkeSerializerFn publicKeySerializerFn = new HpkeSerializerFn(1);
        hpkePublicKeySerializer = new TypeHandlerBinding(publicKeyClass, publicKeySerializerFn);
        HpkeParserFn publicKeyParserFn = new HpkeParserFn(2);
        hpkePublicKeyParser = new NamedDescriptor("type.googleapis.com/google.crypto.tink.HpkePublicKey", publicKeyParserFn);
        Class<HpkePrivKey> privateKeyClass = HpkePrivKey.class;
        HpkeSerializerFn privateKeySerializerFn = new HpkeSerializerFn(2);
        hpkePrivateKeySerializer = new TypeHandlerBinding(privateKeyClass, privateKeySerializerFn);
        HpkeParserFn privateKeyParserFn = new HpkeParserFn(3);
        hpkePrivateKeyParser = new NamedDescriptor("type.googleapis.com/google.crypto.tink.HpkePrivateKey", privateKeyParserFn);
    }

    // Appends the non-empty lines among the last `count` ones, stopping before the text exceeds 1800 chars.
    public static void appendLines(StringBuilder builder, String[] lines, int count) {
        // Starts at the first of the last count entries, clamped to 0: 20 lines with count 8 start
        // at index 12, and 5 lines start at 0.
        for (int index = Math.max(0, lines.length - count); index < lines.length; index++) {
            if (!lines[index].isEmpty()) {
                int length = builder.length();
                // The +1 is the newline. The method returns at the first line that would overflow,
                // so later lines are dropped even if they are shorter. For example, a builder
                // length of 1790 and a 10-char line give 1801, which stops the loop.
                if (lines[index].length() + length + 1 > 1800) {
                    return;
                }
                builder.append(lines[index]);
                builder.append('\n');
            }
        }
    }

    public static BoundHelper launchBoundHelper(Holder scope, BinaryInvoker block) {
        // Combines the scope's context with the shared default dispatcher, creates the coroutine
        // and starts it in DEFAULT mode before returning the handle.
        CoroutineContext context = AndroidUtil.withDefaultDispatcher(scope, DispatcherHolder.INSTANCE);
        BoundHelper coroutine = new BoundHelper(context, true);
        coroutine.start(StartMode.DEFAULT, coroutine, block);
        return coroutine;
    }

    public static LinearLayout addCardSection(LinearLayout layout) {
        LinearLayout section = new LinearLayout(layout.getContext());
        section.setOrientation(LinearLayout.VERTICAL);
        applyCardStyle(section);
        // Full width, with height wrapping its content; the 16dp top margin separates consecutive
        // sections.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(layout, 16);
        // Added as the last child of layout; the returned section is where the caller adds its own
        // rows.
        layout.addView(section, params);
        return section;
    }

    // Keeps at most maxCodePoints accepted code points and trims surrounding whitespace.
    public static String trimmedPrefix(int maxCodePoints, String text) {
        // Null becomes the empty string rather than an exception.
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // The filter runs before limit, so maxCodePoints counts only accepted code points.
        // Trimming happens afterwards, so the result can be shorter than the limit. If every
        // character is accepted, limit 5 on "  ab cd" keeps "  ab " and returns "ab".
        text.codePoints().filter(new CodePointFilter()).limit(maxCodePoints).forEach(builder::appendCodePoint);
        String filtered = builder.toString();
        int length = filtered.length();
        int start;
        int codePointAt;
        // Steps by Character.charCount, so a surrogate pair is skipped as one code point and start
        // never lands between its halves.
        for (start = 0; start < length; start += Character.charCount(codePointAt)) {
            codePointAt = filtered.codePointAt(start);
            if (!Character.isWhitespace(codePointAt)) {
                break;
            }
        }
        int codePointBefore;
        // Walks back from the end with codePointBefore. The length > start bound makes an
        // all-whitespace string end as empty instead of crossing start.
        for (; length > start; length -= Character.charCount(codePointBefore)) {
            codePointBefore = Character.codePointBefore(filtered, length);
            if (!Character.isWhitespace(codePointBefore)) {
                break;
            }
        }
        return filtered.substring(start, length);
    }

    public static int dpToPx(View view, int dp) {
        // Math.round rounds half up: density 2.75 turns 16dp into 44px, and density 1.5 turns 1dp
        // into 2px.
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    public static String getJournalDump(Context context) {
        // Merged, deduplicated and sorted copy of all three journal sources, taken before any
        // section is appended.
        String[] journalLines = getJournalLines(context).split("\n");
        StringBuilder builder = new StringBuilder();
        // Three sections in order: the last 8 BoxModeHelper journal lines, the last 8 control
        // lines, then the last 10 merged lines. All three share one builder, so the 1800-character
        // cap covers the whole dump and later sections get only the room that is left. The merged
        // section can repeat lines already shown above.
        appendLines(builder, BoxModeHelper.readJournal(context).split("\n"), 8);
        appendLines(builder, context.getSharedPreferences("duo_connection_journal", Context.MODE_PRIVATE).getString("controls", "").split("\n"), 8);
        appendLines(builder, journalLines, 10);
        return builder.toString();
    }

    public static TelemetryLoggingClient createTelemetryClient(Context context) {
        Checks.checkNotNull(context);
        TelemetryLoggingOptions options = TelemetryLoggingOptions.builder().build();
        return TelemetryLogging.getClient(context, options);
    }

    public static void styleAsTitle(TextView view) {
        view.setTextColor(-1510145);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static LoggingExceptionHandler launchLoggingHandler(Holder scope, BinaryInvoker block) {
        CoroutineContext context = AndroidUtil.withDefaultDispatcher(scope, DispatcherHolder.INSTANCE);
        LoggingExceptionHandler coroutine = new LoggingExceptionHandler(context, true);
        coroutine.start(StartMode.DEFAULT, coroutine, block);
        return coroutine;
    }

    public static void styleAsPrimaryButton(Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(-14492477));
        button.setTextColor(-16310490);
        button.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static String getJournalLines(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("duo_connection_journal", Context.MODE_PRIVATE);
        // TreeSet sorts in string order and drops duplicates, so a line stored in both events and
        // controls appears once. Lines that start with millisecond stamps of equal length come out
        // in time order.
        TreeSet set = new TreeSet<>();
        set.addAll(Arrays.asList(sharedPreferences.getString("events", "").split("\n")));
        set.addAll(Arrays.asList(sharedPreferences.getString("controls", "").split("\n")));
        set.addAll(Arrays.asList(BoxModeHelper.readJournal(context).split("\n")));
        // Splitting an empty stored string yields one empty element; removing it keeps blank lines
        // out of the joined text.
        set.remove("");
        return String.join("\n", set);
    }

    public static String getBluetoothAddress(Context context) {
        try {
            // Fast path: the secure setting is used only if normalizeMacAddress accepts it. A
            // RuntimeException from the read falls through to the probe.
            String address = normalizeMacAddress(Settings.Secure.getString(context.getContentResolver(), "bluetooth_address"));
            if (address != null) {
                return address;
            }
        } catch (RuntimeException e) {
            // fall through to the service query
        }
        // A thread without a Looper gets null here, which differs from the main looper, so such
        // background threads still use the probe.
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        BluetoothAddressProbe client = null;
        // The fallback query blocks, so it is never run on the main thread.
        if (looper != mainLooper) {
            // Labeled block: break bound handles a probe that is not ready by closing it and
            // returning null. Every exit from this block closes the probe once.
            bound: {
                String address;
                try {
                    client = new BluetoothAddressProbe(context);
                    if (!client.isReady()) {
                        break bound;
                    }
                    // Process.myUid() / 100000 gives the Android user number, because each user
                    // owns a uid range 100000 wide; the result is normalized the same way as the
                    // fast path.
                    address = normalizeMacAddress(client.execute(UserIds.forUser(android.os.Process.myUid() / 100000), 3));
                } catch (Exception e) {
                    if (client != null) {
                        client.close();
                    }
                    return null;
                } catch (Throwable e) {
                    if (client != null) {
                        client.close();
                    }
                    throw e;
                }
                client.close();
                return address;
            }
            client.close();
            return null;
        }
        return null;
    }

    /**
     * Synchronized on SentinelHolder.class, so concurrent callers cannot both read the same events
     * string and lose one append. Writes use apply, which persists asynchronously.
     */
    public static synchronized void logJournalEvent(Context context, String event) {
        // An event must be 1 to 120 characters drawn from upper-case letters, digits, space and
        // _:x=.-. Anything else, including null, is dropped and nothing is written.
        if (event != null && event.matches("[A-Z0-9_ :x=.-]{1,120}")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("duo_connection_journal", Context.MODE_PRIVATE);
            // A new session clears the control history here and the media_control_journal events
            // under the BoxModeHelper class lock, before its own line is written.
            if (event.startsWith("SESSION_START ")) {
                sharedPreferences.edit().remove("controls").apply();
                synchronized (BoxModeHelper.class) {
                    context.getSharedPreferences("media_control_journal", Context.MODE_PRIVATE).edit().remove("events").apply();
                }
            }
            String events = sharedPreferences.getString("events", "");
            // Each stored line is the epoch time in milliseconds, a space, the event and a
            // newline.
            String line = System.currentTimeMillis() + " " + event + "\n";
            String appended = events + line;
            String[] lines = appended.split("\n");
            // Keeps the newest 100 lines. With 100 stored and one appended, split gives 101 and
            // copyOfRange(1, 101) drops the oldest; the trailing newline is added back because
            // join omits it. split discards the trailing empty string, so only real lines are
            // counted.
            String trimmed = lines.length > 100 ? String.join("\n", Arrays.copyOfRange(lines, lines.length - 100, lines.length)) + "\n"
                    : appended;
            SharedPreferences.Editor editor = sharedPreferences.edit().putString("events", trimmed);
            // Input, media, Bluetooth, session-build and RX_TYPES events are also copied into
            // controls, which keeps only the newest 48 lines. The same editor writes both keys in
            // one apply.
            if (event.startsWith("INPUT_") || event.startsWith("MEDIA_KEY_") || event.startsWith("MEDIA_SKIP_")
                    || event.startsWith("OS_MEDIA_") || event.startsWith("BT_") || event.startsWith("PHONE_BT_")
                    || event.startsWith("SESSION_BUILD ") || event.startsWith("RX_TYPES")) {
                String[] controlLines = (sharedPreferences.getString("controls", "") + line).split("\n");
                editor.putString("controls",
                        String.join("\n", Arrays.copyOfRange(controlLines, Math.max(0, controlLines.length - 48), controlLines.length)) + "\n");
            }
            editor.apply();
            return;
        }
    }

    public static void reportRecoveryFailure(Context context, String message, Exception exception) {
        // The session source defaults to USB when it was never stored; it goes to the reporter
        // with the journal dump and the RECOVERY_FAILED code.
        String source = context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).getString("session_source", "USB");
        String journal = getJournalDump(context);
        DiagnosticsReporter.reportDuoDirect(ErrorCode.RECOVERY_FAILED, source, message, journal, exception);
    }

    /**
     * Runs block on a new coroutine and blocks the calling thread until the coroutine completes,
     * then returns its result or throws its failure.
     */
    public static Object runBlockingCoroutine(BinaryInvoker block) {
        try {
            Thread thread = Thread.currentThread();
            TypedMarker interceptorKey = InterceptorKey.KEY;
            CoroutineEventLoop threadEventLoop = EventLoopHolder.getEventLoop();
            // Adds the default dispatcher only when the merged context has no interceptor of its
            // own and is not already that dispatcher.
            CoroutineContext combined = AndroidUtil.mergeContexts(DispatcherHolder.INSTANCE, threadEventLoop, true);
            ExecutorDispatcher defaultDispatcher = CoroutineDispatchers.DEFAULT;
            CoroutineContext newContext = combined != defaultDispatcher && combined.get(interceptorKey) == null ? combined.plus(defaultDispatcher) : combined;
            UnparkOnCompletion coroutine = new UnparkOnCompletion(newContext, thread, threadEventLoop);
            coroutine.start(StartMode.DEFAULT, coroutine, block);
            CoroutineEventLoop eventLoop = coroutine.resultSink;
            // The use count is raised for the duration of the loop and lowered in finally, so it
            // stays balanced even if event processing throws.
            if (eventLoop != null) {
                int flag = CoroutineEventLoop.SHARED_FLAG;
                eventLoop.incrementUseCount(false);
            }
            try {
                while (true) {
                    // processNextEvent returns how long to wait before the next event. With no
                    // event loop, the thread parks with no deadline until it is unparked or
                    // interrupted.
                    long parkNanos = eventLoop != null ? eventLoop.processNextEvent() : Long.MAX_VALUE;
                    // Completion is checked before each park and again after every wake-up,
                    // because parkNanos can return early.
                    if (coroutine.isCompleted()) {
                        break;
                    }
                    LockSupport.parkNanos(coroutine, parkNanos);
                    // Thread.interrupted clears the flag. The interrupt cancels the coroutine, but
                    // the loop still waits for the coroutine to complete.
                    if (Thread.interrupted()) {
                        coroutine.cancelCoroutine(new InterruptedException());
                    }
                }
            } finally {
                if (eventLoop != null) {
                    int flag = CoroutineEventLoop.SHARED_FLAG;
                    eventLoop.decrementUseCount(false);
                }
            }
            // Reads the final state directly: an exceptional completion rethrows its cause, and
            // any other state is returned as the value.
            Object result = CompletionStates.unboxState(AbstractFuture.stateUpdater.get(coroutine));
            CompletedExceptionally failure;
            if (result instanceof CompletedExceptionally) {
                failure = (CompletedExceptionally) result;
            } else {
                failure = null;
            }
            if (failure != null) {
                throw failure.cause;
            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows any throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    public static void completeTask(Status status, Object result, TaskCompletionSource source) {
        // A non-positive status code completes the task with result. Otherwise the task fails, with
        // ResolvableApiException when the status has a resolution.
        if (status.getStatusCode() <= 0) {
            source.setResult(result);
            return;
        }
        source.setException(status.getResolution() != null ? new ResolvableApiException(status) : new ApiException(status));
    }

    // Maps a Java or internal class name to its Kotlin simple name, or null if unknown.
    public static String mapKotlinClassName(String name) {
        // Dispatches on String.hashCode, then confirms with equals because different strings can
        // share a hash. A hash match with a different name returns null. A null name throws
        // NullPointerException from hashCode.
        int hashCode = name.hashCode();
        switch (hashCode) {
            case -2061550653:
                if (!name.equals("kotlin.jvm.internal.DoubleCompanionObject")) {
                    return null;
                }
                return "Companion";
            case -2056817302:
                if (!name.equals("java.lang.Integer")) {
                    return null;
                }
                return "Int";
            case -2034166429:
                if (!name.equals("java.lang.Cloneable")) {
                    return null;
                }
                return "Cloneable";
            case -1979556166:
                if (!name.equals("java.lang.annotation.Annotation")) {
                    return null;
                }
                return "Annotation";
            case -1571515090:
                if (!name.equals("java.lang.Comparable")) {
                    return null;
                }
                return "Comparable";
            case -1383349348:
                if (!name.equals("java.util.Map")) {
                    return null;
                }
                return "Map";
            case -1383343454:
                if (!name.equals("java.util.Set")) {
                    return null;
                }
                return "Set";
            case -1325958191:
                if (!name.equals("double")) {
                    return null;
                }
                return "Double";
            case -1182275604:
                if (!name.equals("kotlin.jvm.internal.ByteCompanionObject")) {
                    return null;
                }
                return "Companion";
            case -1062240117:
                if (!name.equals("java.lang.CharSequence")) {
                    return null;
                }
                return "CharSequence";
            case -688322466:
                if (!name.equals("java.util.Collection")) {
                    return null;
                }
                return "Collection";
            case -527879800:
                if (!name.equals("java.lang.Float")) {
                    return null;
                }
                return "Float";
            case -515992664:
                if (!name.equals("java.lang.Short")) {
                    return null;
                }
                return "Short";
            case -246476834:
                if (!name.equals("kotlin.jvm.internal.CharCompanionObject")) {
                    return null;
                }
                return "Companion";
            case -207262728:
                if (!name.equals("kotlin.jvm.internal.LongCompanionObject")) {
                    return null;
                }
                return "Companion";
            case -165139126:
                if (!name.equals("java.util.Map$Entry")) {
                    return null;
                }
                return "Entry";
            case 104431:
                if (!name.equals("int")) {
                    return null;
                }
                return "Int";
            case 3039496:
                if (!name.equals("byte")) {
                    return null;
                }
                return "Byte";
            case 3052374:
                if (!name.equals("char")) {
                    return null;
                }
                return "Char";
            case 3327612:
                if (!name.equals("long")) {
                    return null;
                }
                return "Long";
            // The two boolean names break out of the switch to the shared "Boolean" return at the
            // end instead of returning inline.
            case 64711720:
                if (!name.equals("boolean")) {
                    return null;
                }
                break;
            case 65821278:
                if (!name.equals("java.util.List")) {
                    return null;
                }
                return "List";
            case 77230534:
                if (!name.equals("kotlin.jvm.internal.ShortCompanionObject")) {
                    return null;
                }
                return "Companion";
            case 97526364:
                if (!name.equals("float")) {
                    return null;
                }
                return "Float";
            case 109413500:
                if (!name.equals("short")) {
                    return null;
                }
                return "Short";
            case 155276373:
                if (!name.equals("java.lang.Character")) {
                    return null;
                }
                return "Char";
            case 226173651:
                if (!name.equals("kotlin.jvm.internal.EnumCompanionObject")) {
                    return null;
                }
                return "Companion";
            case 344809556:
                if (!name.equals("java.lang.Boolean")) {
                    return null;
                }
                break;
            case 398507100:
                if (!name.equals("java.lang.Byte")) {
                    return null;
                }
                return "Byte";
            case 398585941:
                if (!name.equals("java.lang.Enum")) {
                    return null;
                }
                return "Enum";
            case 398795216:
                if (!name.equals("java.lang.Long")) {
                    return null;
                }
                return "Long";
            case 482629606:
                if (!name.equals("kotlin.jvm.internal.FloatCompanionObject")) {
                    return null;
                }
                return "Companion";
            case 499831342:
                if (!name.equals("java.util.Iterator")) {
                    return null;
                }
                return "Iterator";
            case 577341676:
                if (!name.equals("java.util.ListIterator")) {
                    return null;
                }
                return "ListIterator";
            case 599019395:
                if (!name.equals("kotlin.jvm.internal.StringCompanionObject")) {
                    return null;
                }
                return "Companion";
            case 761287205:
                if (!name.equals("java.lang.Double")) {
                    return null;
                }
                return "Double";
            case 1052881309:
                if (!name.equals("java.lang.Number")) {
                    return null;
                }
                return "Number";
            case 1063877011:
                if (!name.equals("java.lang.Object")) {
                    return null;
                }
                return "Any";
            case 1195259493:
                if (!name.equals("java.lang.String")) {
                    return null;
                }
                return "String";
            case 1275614662:
                if (!name.equals("java.lang.Iterable")) {
                    return null;
                }
                return "Iterable";
            case 1383693018:
                if (!name.equals("kotlin.jvm.internal.BooleanCompanionObject")) {
                    return null;
                }
                return "Companion";
            case 1630335596:
                if (!name.equals("java.lang.Throwable")) {
                    return null;
                }
                return "Throwable";
            case 1877171123:
                if (!name.equals("kotlin.jvm.internal.IntCompanionObject")) {
                    return null;
                }
                return "Companion";
            // Hashes not matched above fall through to nested switches for the package-local
            // names. A hash that matches none of them returns null.
            default:
                switch (hashCode) {
                    case -1811142716:
                        if (!name.equals("com.garlalio.internal.ny")) {
                            return null;
                        }
                        return "Function10";
                    case -1811142715:
                        if (!name.equals("com.garlalio.internal.oy")) {
                            return null;
                        }
                        return "Function11";
                    case -1811142714:
                        if (!name.equals("com.garlalio.internal.py")) {
                            return null;
                        }
                        return "Function12";
                    case -1811142713:
                        if (!name.equals("com.garlalio.internal.qy")) {
                            return null;
                        }
                        return "Function13";
                    case -1811142712:
                        if (!name.equals("com.garlalio.internal.ry")) {
                            return null;
                        }
                        return "Function14";
                    case -1811142711:
                        if (!name.equals("com.garlalio.internal.sy")) {
                            return null;
                        }
                        return "Function15";
                    case -1811142710:
                        if (!name.equals("com.garlalio.internal.ty")) {
                            return null;
                        }
                        return "Function16";
                    case -1811142709:
                        if (!name.equals("com.garlalio.internal.uy")) {
                            return null;
                        }
                        return "Function17";
                    case -1811142708:
                        if (!name.equals("com.garlalio.internal.vy")) {
                            return null;
                        }
                        return "Function18";
                    case -1811142707:
                        if (!name.equals("com.garlalio.internal.wy")) {
                            return null;
                        }
                        return "Function19";
                    default:
                        switch (hashCode) {
                            case -1811142685:
                                if (!name.equals("com.garlalio.internal.yy")) {
                                    return null;
                                }
                                return "Function20";
                            case -1811142684:
                                if (!name.equals("com.garlalio.internal.zy")) {
                                    return null;
                                }
                                return "Function21";
                            case -1811142683:
                                if (!name.equals("com.garlalio.internal.az")) {
                                    return null;
                                }
                                return "Function22";
                            default:
                                switch (hashCode) {
                                    case 80123371:
                                        if (!name.equals("com.garlalio.internal.my")) {
                                            return null;
                                        }
                                        return "Function0";
                                    case 80123372:
                                        if (!name.equals("com.garlalio.internal.xy")) {
                                            return null;
                                        }
                                        return "Function1";
                                    case 80123373:
                                        if (!name.equals("com.garlalio.internal.bz")) {
                                            return null;
                                        }
                                        return "Function2";
                                    case 80123374:
                                        if (!name.equals("com.garlalio.internal.cz")) {
                                            return null;
                                        }
                                        return "Function3";
                                    case 80123375:
                                        if (!name.equals("com.garlalio.internal.dz")) {
                                            return null;
                                        }
                                        return "Function4";
                                    case 80123376:
                                        if (!name.equals("com.garlalio.internal.ez")) {
                                            return null;
                                        }
                                        return "Function5";
                                    case 80123377:
                                        if (!name.equals("com.garlalio.internal.fz")) {
                                            return null;
                                        }
                                        return "Function6";
                                    case 80123378:
                                        if (!name.equals("com.garlalio.internal.gz")) {
                                            return null;
                                        }
                                        return "Function7";
                                    case 80123379:
                                        if (!name.equals("com.garlalio.internal.hz")) {
                                            return null;
                                        }
                                        return "Function8";
                                    case 80123380:
                                        if (!name.equals("com.garlalio.internal.iz")) {
                                            return null;
                                        }
                                        return "Function9";
                                    default:
                                        return null;
                                }
                        }
                }
        }
        // Reached only from the boolean and java.lang.Boolean cases.
        return "Boolean";
    }

    public static void applyCardStyle(View view) {
        // Gives 18dp corners, a 1dp border and 16dp inner padding on every side, each converted
        // with the view's own density.
        GradientDrawable drawable = MathUtil.createSolidDrawable(-15457227);
        drawable.setCornerRadius(dpToPx(view, 18));
        drawable.setStroke(dpToPx(view, 1), -14073003);
        view.setBackground(drawable);
        int padding = dpToPx(view, 16);
        // Set after setBackground, which can apply a drawable's own padding, so these values are
        // the ones that remain.
        view.setPadding(padding, padding, padding, padding);
    }

    // Returns the upper-case address, or null for malformed or placeholder addresses.
    public static String normalizeMacAddress(String address) {
        if (address == null) {
            return null;
        }
        // Locale.ROOT keeps upper-casing of the hex letters independent of the device locale. A
        // lowercase colon-separated value is accepted in upper case, while dash-separated or
        // unseparated forms fail the pattern and return null.
        String normalized = address.trim().toUpperCase(Locale.ROOT);
        if (normalized.matches("(?:[0-9A-F]{2}:){5}[0-9A-F]{2}") && !normalized.equals("02:00:00:00:00:00")
                && !normalized.equals("00:00:00:00:00:00") && !normalized.equals("FF:FF:FF:FF:FF:FF")) {
            return normalized;
        }
        return null;
    }

    public static final Object runWithContext(CoroutineContext context, BinaryInvoker block, SuspendContinuation continuation) {
        try {
            CoroutineContext oldContext = continuation.getContext();
            CoroutineContext newContext;
            // ContextFolder(2) decides whether the incoming context needs merging; when the fold
            // gives false, the new context is a plain plus over the caller's context.
            if (!(Boolean) context.fold(Boolean.FALSE, new ContextFolder(2))) {
                newContext = oldContext.plus(context);
            } else {
                newContext = AndroidUtil.mergeContexts(oldContext, context, false);
            }
            JobChecks.ensureActive(newContext);
            Object result;
            // Three paths: an unchanged context runs block directly; a changed context with the
            // same interceptor runs it undispatched with context elements swapped; a different
            // interceptor dispatches it and may suspend.
            if (newContext == oldContext) {
                CoroutineContinuation2 scoped = new CoroutineContinuation2(continuation, newContext);
                result = UndispatchedStarter.startOrReturn(scoped, true, scoped, block);
            } else {
                TypedMarker interceptorKey = InterceptorKey.KEY;
                if (!ObjectEquality.areEqual(newContext.get(interceptorKey), oldContext.get(interceptorKey))) {
                    Continuation2 dispatched = new DispatchedJob(continuation, newContext);
                    try {
                        // A dispatch failure is unwrapped from CoroutineDispatchException,
                        // delivered to the dispatched continuation as a failure and rethrown.
                        DispatchUtil.resumeCancellable(DispatchUtil.intercept(DispatchUtil.createUnintercepted(dispatched, dispatched, block)), UnitResult.INSTANCE);
                    } catch (Throwable e) {
                        Throwable cause = e;
                        if (cause instanceof CoroutineDispatchException) {
                            cause = ((CoroutineDispatchException) cause).cause;
                        }
                        dispatched.resumeWith(ObjectEquality.createFailure(cause));
                        throw cause;
                    }
                    // Decision handshake. State 0 means undecided: this thread sets it to 1 and
                    // returns COROUTINE_SUSPENDED, so the result arrives by resumption later.
                    // State 2 means the block already finished, so its state is returned or its
                    // failure thrown. Any other value is reported as already suspended.
                    AtomicIntegerFieldUpdater decision = DispatchedJob.DECISION;
                    do {
                        int state = decision.get(dispatched);
                        if (state != 0) {
                            if (state == 2) {
                                result = CompletionStates.unboxState(AbstractFuture.stateUpdater.get(dispatched));
                                if (result instanceof CompletedExceptionally) {
                                    throw ((CompletedExceptionally) result).cause;
                                }
                                return result;
                            }
                            ErrorThrower.throwIllegalState("Already suspended");
                            return null;
                        }
                    } while (!decision.compareAndSet(dispatched, 0, 1));
                    return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
                }
                ContextPreservingContinuation undispatched = new ContextPreservingContinuation(continuation, newContext);
                CoroutineContext undispatchedContext = undispatched.context;
                // The value from KeyUtils.normalizeResult is handed back to handleElementContext
                // in finally, so that step runs even when block throws.
                Object oldState = KeyUtils.normalizeResult(undispatchedContext, null);
                try {
                    result = UndispatchedStarter.startOrReturn(undispatched, true, undispatched, block);
                } finally {
                    KeyUtils.handleElementContext(undispatchedContext, oldState);
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Murmur3 hash smearing.
    public static int smear(int hashCode) {
        // The int casts keep the low 32 bits of each long product, and the middle step rotates
        // left by 15. Equal inputs always give equal outputs.
        return (int) (Integer.rotateLeft((int) (hashCode * -862048943L), 15) * 461845907L);
    }

    public static final byte[] decryptGcm(byte[] iv, byte[] ciphertext, int offset, SecretKeySpec key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        // Requires a 12-byte IV and at least 16 bytes from offset onward for the GCM tag. With a
        // 20-byte array, offset 5 is rejected (20 < 21), while offset 4 decrypts a tag-only body
        // to an empty array.
        if (iv.length == 12) {
            int length = ciphertext.length;
            if (length >= offset + 16) {
                GCMParameterSpec paramSpec = GcmSupport.paramSpec(0, 12, iv);
                Cipher cipher = (Cipher) GcmSupport.CIPHER.get();
                // Mode 2 is Cipher.DECRYPT_MODE, and the cipher from GcmSupport.CIPHER is
                // reinitialized on every call. doFinal throws AEADBadTagException, a
                // BadPaddingException, when the tag does not match.
                cipher.init(2, key, paramSpec);
                return cipher.doFinal(ciphertext, offset, length - offset);
            }
            ErrorThrower.throwSecurityError("ciphertext too short");
            return null;
        }
        ErrorThrower.throwSecurityError("iv is wrong size");
        return null;
    }

    public static final ProtoMap mergeMaps(Object first, Object second) {
        // The casts throw ClassCastException unless both arguments are ProtoMaps. An empty second
        // returns first itself. Otherwise an immutable first is replaced by a mutable copy, and
        // entries from second overwrite equal keys.
        ProtoMap merged = (ProtoMap) first;
        AbstractMap other = (ProtoMap) second;
        if (!other.isEmpty()) {
            if (!merged.isMutable) {
                merged = merged.mutableCopy();
            }
            merged.ensureMutable();
            if (!other.isEmpty()) {
                merged.putAll(other);
            }
        }
        return merged;
    }

    /**
     * The erased generic cast lets a checked throwable leave without a throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(...), though the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
