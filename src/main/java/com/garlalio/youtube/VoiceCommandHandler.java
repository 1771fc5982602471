/*
 * Runs voice queries on one background thread and turns a model response into a validated
 * VoiceCommand. submit tags each query with a fresh request id and queues a DispatchTask. close
 * marks the handler closed, advances the id, stops the executor and clears main-thread callbacks,
 * after which the stopped executor rejects new tasks. parseCommand accepts only a completed
 * response with one carview_command call whose four arguments pass fixed sets and ranges, then
 * builds a local-language phrase that must parse back to the same command kind.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garlalio.internal.CarCommand;
import com.garlalio.internal.ServiceError;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.ThrowingDispatcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VoiceCommandHandler implements AutoCloseable {
    /**
     * These are the only action names that parseCommand accepts from the model.
     */
    public static final Set ALLOWED_ACTIONS = Collections.unmodifiableSet(new HashSet(Arrays.asList("ANSWER", "MUSIC", "MAPS", "ROUTE", "NEXT", "PREVIOUS", "PAUSE", "RESUME", "SEEK_FORWARD", "SEEK_BACK", "SEEK_TO", "HOME", "DUO", "APPS", "SETTINGS", "BACK", "SPLIT", "SWAP", "OPEN_APP", "PANE_APP", "PANE_INFO", "FULLSCREEN", "APP_FULLSCREEN", "PANE_FULLSCREEN", "QR", "EXIT_FULLSCREEN", "CLOSE_PANEL", "REFRESH", "CONFIGURE")));
    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread keeps queued queries in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean closed;
    /**
     * Both submit and close increase this value, so an id handed out before close never equals the
     * value after it.
     */
    public volatile long requestId;

    public VoiceCommandHandler(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void submit(String query, Consumer<VoiceCommand> onResult, Consumer<ServiceError> onFailure) {
        this.requestId++;
        long id = this.requestId;
        this.executor.execute(new DispatchTask(this, id, query, onResult, onFailure, 0));
    }

    @Override
    public final void close() {
        this.closed = true;
        this.requestId++;
        // shutdownNow drops queued tasks and interrupts the running one; the null token removes
        // every pending callback on the main handler.
        this.executor.shutdownNow();
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    public static VoiceCommand parseCommand(JSONObject obj) throws JSONException {
        if (!"completed".equals(obj.optString("status"))) {
            ThrowingDispatcher.throwIllegalArgument("Incomplete response");
            return null;
        }
        JSONArray output = obj.getJSONArray("output");
        JSONObject arguments = null;
        // Output items of other types are ignored; a second function call, or one with a different
        // name, fails.
        for (int i = 0; i < output.length(); i++) {
            JSONObject item = output.getJSONObject(i);
            if (
                "function_call".equals(item.optString("type"))) {
                    if (arguments != null || !"carview_command".equals(item.optString("name"))) {
                        ThrowingDispatcher.throwIllegalArgument("Unexpected tool");
                        return null;
                    }
                    // The arguments field holds JSON as a string, so it is parsed again into an
                    // object.
                    arguments = new JSONObject(item.getString("arguments"));
                }
        }
        if (arguments == null) {
            ThrowingDispatcher.throwIllegalArgument("No command");
            return null;
        }
        // Exactly these four keys are required, so an extra key fails even when all four are
        // present.
        if (arguments.length() != 4 || !arguments.has("action") || !arguments.has("query") || !arguments.has("number") || !arguments.has("answer")) {
            ThrowingDispatcher.throwIllegalArgument("Invalid fields");
            return null;
        }
        if (!(arguments.get("action") instanceof String) || !(arguments.get("query") instanceof String) || !(arguments.get("answer") instanceof String)) {
            ThrowingDispatcher.throwIllegalArgument("Invalid text fields");
            return null;
        }
        Object maxSeconds = arguments.get("number");
        // Only integral JSON numbers pass; a fractional value such as 5.5 arrives as a Double and
        // fails.
        if (!(maxSeconds instanceof Integer) && !(maxSeconds instanceof Long)) {
            ThrowingDispatcher.throwIllegalArgument("Invalid number");
            return null;
        }
        String actionName = arguments.getString("action");
        String query = arguments.getString("query").trim();
        String answer = arguments.getString("answer").trim();
        long numberValue = ((Number) maxSeconds).longValue();
        // Length limits apply after trimming, and the range from −1 to 3600 makes the int cast
        // below lossless.
        if (!ALLOWED_ACTIONS.contains(actionName) || query.length() > 300 || answer.length() > 3000 || numberValue < -1 || numberValue > 3600) {
            ThrowingDispatcher.throwIllegalArgument("Unsupported action arguments");
            return null;
        }
        int maxNumber = (int) numberValue;
        if (actionName.equals("ANSWER")) {
            if (answer.isEmpty()) {
                ThrowingDispatcher.throwIllegalArgument("Empty answer");
                return null;
            }
            return VoiceCommand.forKind(CarCommand.ANSWER, answer);
        }
        // The CONFIGURE query goes straight to VoiceCommand.parse, and only setting results are
        // kept; a plain setting naming CHATGPT, WAKE, CAVI or VOICE is refused.
        if (actionName.equals("CONFIGURE")) {
            VoiceCommand command = VoiceCommand.parse(query);
            if (command.status != CarCommand.SETTING && command.status != CarCommand.SETTING_VALUE) {
                ThrowingDispatcher.throwIllegalArgument("Unsupported setting");
                return null;
            }
            if (command.status == CarCommand.SETTING && Collections.unmodifiableSet(new HashSet(Arrays.asList("CHATGPT", "WAKE", "CAVI", "VOICE"))).contains(command.text)) {
                ThrowingDispatcher.throwIllegalArgument("Voice privacy settings require a direct local command");
                return null;
            }
            return command;
        }
        // valueOf throws IllegalArgumentException if CarCommand has no constant with this name.
        CarCommand kind = CarCommand.valueOf(actionName);
        // These actions need a target, so an empty query fails before any phrase is built.
        if (Collections.unmodifiableSet(new HashSet(Arrays.asList("MUSIC", "MAPS", "ROUTE", "OPEN_APP", "APP_FULLSCREEN", "PANE_APP"))).contains(actionName) && query.isEmpty()) {
            ThrowingDispatcher.throwIllegalArgument("Missing action target");
            return null;
        }
        // number selects a pane phrase: 0, 1 and 2 pick the numbered panes and −1 the right side.
        // Any other value, such as 3, gives an empty string, so the pane cases below produce an
        // empty input.
        String paneIndexText = maxNumber == 0 ? "ô một" : maxNumber == 1 ? "ô hai" : maxNumber == 2 ? "ô ba" : maxNumber == -1 ? "bên phải" : "";
        // Cases are CarCommand ordinals.
        String input = switch (kind.ordinal()) {
            case 1 -> "mở nhạc " + query;
            case 2 -> "tìm địa chỉ " + query;
            case 3 -> "dẫn đường đến " + query;
            case 5 -> "chuyển bài";
            case 6 -> "bài trước";
            case 7 -> "tạm dừng";
            case 8 -> "tiếp tục";
            // The seek cases read number as seconds and need it to be non-negative; −1 yields an
            // empty phrase.
            case 11 -> maxNumber >= 0 ? MathUtil.concatIntAndStrings(maxNumber, "tua tới ", " giây") : "";
            case 12 -> maxNumber >= 0 ? MathUtil.concatIntAndStrings(maxNumber, "tua lùi ", " giây") : "";
            case 13 -> maxNumber >= 0 ? MathUtil.concatIntAndStrings(maxNumber, "tua đến ", " giây") : "";
            case 14 -> "về trang chủ";
            case 15 -> "mở Duo";
            case 16 -> "mở danh sách ứng dụng";
            case 17 -> "mở cài đặt";
            case 18 -> "quay lại";
            // Split accepts only 2 or 3 as the pane count; any other number gives an empty phrase.
            case 19 -> maxNumber == 2 || maxNumber == 3 ? MathUtil.appendInt(maxNumber, "chia ") : "";
            case 20 -> "đổi bên";
            case 21 -> "mở ứng dụng " + query;
            case 22 -> !paneIndexText.isEmpty() && !query.isEmpty() ? MathUtil.concatThree(paneIndexText, " mở ", query) : "";
            case 24 -> paneIndexText.isEmpty() ? "" : paneIndexText + " là app gì";
            case 25 -> "mở toàn màn hình";
            case 26 -> "mở QR";
            case 28 -> MathUtil.concatThree("mở ứng dụng ", query, " toàn màn hình");
            case 29 -> paneIndexText.isEmpty() ? "" : "phóng to " + paneIndexText;
            case 31 -> "thoát toàn màn hình";
            case 32 -> "đóng Maps";
            case 33 -> "tải lại trang";
            case 37 -> "về CarView chính";
            default -> "";
        };
        // The phrase goes through the same parser as spoken input. It counts only if the result
        // has the requested kind and text of at most 300 characters, so a mismatched or empty
        // phrase fails here.
        VoiceCommand command = VoiceCommand.parse(input);
        if (command.status != kind || command.text.length() > 300) {
            ThrowingDispatcher.throwIllegalArgument("Unsupported command");
            return null;
        }
        return command;
    }
}
