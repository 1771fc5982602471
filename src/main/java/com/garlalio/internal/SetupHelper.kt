/*
 * Gathers static helpers for a Maps guidance feature on a car display. They validate and rewrite
 * Google Maps directions links, launch either Google Maps navigation or the in-app guidance
 * screen, open system settings pages, and keep live speed and camera readings in shared
 * preferences. convertMapsUrl builds a /maps/dir/ link of the shape isValidDirectionsUrl checks
 * for, and buildNavigationIntent turns a valid link into a Maps intent. launchMapsGuidance picks
 * between that intent and createGuidanceIntent, coordinating with the GuidanceHandoff instance.
 * saveLiveSpeed normalizes values through sanitizeDistance and writes the same preference keys and
 * defaults that readLiveSpeed reads back.
 */
package com.garlalio.internal

import android.app.ActivityOptions
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.provider.Settings
import android.view.Display
import android.view.View
import android.widget.Toast

import androidx.versionedparcelable.ParcelImpl
import androidx.versionedparcelable.VersionedParcelable

import com.garlalio.youtube.MapsGuidanceActivity
import com.garlalio.youtube.MapsGuidanceService
import com.garlalio.youtube.MapsLinks

import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.ClientSettings

import com.nghien.carviewapp.duodirect.auto.R

import java.math.BigInteger
import java.security.GeneralSecurityException
import java.util.concurrent.CancellationException

import org.json.JSONObject

/**
 * The instance side offers only a client-building hook; the default buildClient throws, so a
 * subclass must override it before either builder is called.
 */
abstract class SetupHelper {

    /**
     * Both listener arguments must also implement MatchContext; otherwise the cast throws
     * ClassCastException before buildClient runs.
     */
    open fun buildClientWithCallbacks(
        context: Context,
        callbackLooper: Looper,
        clientSettings: ClientSettings,
        client: Any?,
        callbacks: ConnectionCallbacks,
        failedListener: OnConnectionFailedListener
    ): ClientConnection = buildClient(
        context,
        callbackLooper,
        clientSettings,
        client,
        callbacks as MatchContext,
        failedListener as MatchContext
    )

    open fun buildClient(
        context: Context,
        callbackLooper: Looper,
        clientSettings: ClientSettings,
        client: Any?,
        callbacks: MatchContext,
        failedListener: MatchContext
    ): ClientConnection = throw UnsupportedOperationException("buildClient must be implemented")

    companion object {
        // Starts as null, and being a public static var it can be replaced by any caller.
        @JvmField
        var completionHandler: SharedHolder? = null

        @JvmField
        val ELEMENT_KEY: SharedHolder = SharedHolder(null, null, null)

        // The parameters writer and reader use the selector 7 on their handler and factory, while
        // the key writer and reader below use 8; both readers are keyed on the Tink KMS AEAD key
        // type URL.
        @JvmField
        val KMS_FORMAT_WRITER: PrivateKeyEntry = PrivateKeyEntry(LegacyKmsAeadParameters::class.java, MultiTypeKeyHandler(7))

        @JvmField
        val KMS_FORMAT_READER: NamedReference =
            NamedReference("type.googleapis.com/google.crypto.tink.KmsAeadKey", KeyParserFactory(7))

        @JvmField
        val KMS_KEY_WRITER: TypeHandlerBinding = TypeHandlerBinding(LegacyKmsAeadKey::class.java, MultiTypeKeyHandler(8))

        @JvmField
        val KMS_KEY_READER: NamedDescriptor =
            NamedDescriptor("type.googleapis.com/google.crypto.tink.KmsAeadKey", KeyParserFactory(8))

        // The browser button is hidden whenever navigation is active, while the web apps button is
        // hidden only when navigation is active and home is not visible. For example, with
        // hasActiveNav true, homeVisible true and both preferences on, the browser button is gone
        // and the web apps button stays visible; `!!` throws if either view is absent from the
        // layout.
        @JvmStatic
        fun updateButtonVisibility(view: View, hasActiveNav: Boolean, homeVisible: Boolean) {
            view.findViewById<View>(R.id.browser_button)!!.visibility =
                if (hasActiveNav || !CarViewPrefs.isControlEnabled(view.context, "browser_button_enabled")) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.web_apps_button)!!.visibility =
                if ((hasActiveNav && !homeVisible) || !CarViewPrefs.isControlEnabled(view.context, "left_control_apps")) View.GONE else View.VISIBLE
        }

        /**
         * Emits every element of [channel] to [atomicFunction]; when [consume] is set the channel
         * is cancelled afterwards, with the failure as cause if emitting failed.
         */
        @JvmStatic
        suspend fun consumeChannel(atomicFunction: AtomicFunction, channel: ChannelImpl, consume: Boolean) {
            // This rethrow happens before the try block, so the channel is not cancelled here even
            // when consume is set.
            if (atomicFunction is FailedCollector) {
                throw atomicFunction.error
            }
            try {
                val iterator = BufferIterator(channel)
                // hasNext stores the next element in pendingResult, and the EMPTY_VALUE sentinel
                // there means nothing was stored.
                while (iterator.hasNext()) {
                    val element = iterator.pendingResult
                    if (element === ChannelImpl.EMPTY_VALUE) {
                        throw IllegalStateException("`hasNext()` has not been invoked")
                    }
                    // Resetting to the sentinel makes each emitted element come from its own
                    // hasNext call.
                    iterator.pendingResult = ChannelImpl.EMPTY_VALUE
                    // A CLOSED sentinel raises the owner's receive exception inside the try, so a
                    // consuming caller still cancels the channel with it.
                    if (element === ChannelConstants.CLOSED) {
                        throw iterator.owner.receiveException()
                    }
                    atomicFunction.emit(element)
                }
            } catch (failure: Throwable) {
                if (consume) {
                    // A CancellationException is passed to cancel as is; any other failure is
                    // wrapped so that it becomes the cause.
                    val cause = failure as? CancellationException
                        ?: CancellationException("Channel was consumed, consumer had failed").also { it.initCause(failure) }
                    channel.cancel(cause)
                }
                throw failure
            }
            if (consume) {
                // After every element has been emitted without error, a consuming call cancels the
                // channel with no cause.
                channel.cancel(null)
            }
        }

        @JvmStatic
        fun readSessionToken(bundle: Bundle): VersionedParcelable? {
            return try {
                // The token lives in a nested bundle whose "a" entry must be a ParcelImpl. A
                // missing nested bundle gives null, and any RuntimeException, including the
                // IllegalArgumentException thrown below for a wrong entry type, is also turned
                // into null.
                val bundle2 = bundle.getParcelable<Bundle>("android.support.v4.media.session.SESSION_TOKEN2")
                if (bundle2 != null) {
                    // The class loader must be set before reading "a" so the nested bundle can
                    // create ParcelImpl from this app's classes.
                    bundle2.classLoader = SetupHelper::class.java.classLoader
                    val parcelable: Parcelable? = bundle2.getParcelable("a")
                    if (parcelable is ParcelImpl) {
                        return parcelable.getVersionedParcel<VersionedParcelable>()
                    }
                    throw IllegalArgumentException("Invalid parcel")
                }
                null
            } catch (e: RuntimeException) {
                null
            }
        }

        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, throwable: Throwable) {
            // A failing registered handler is reported on its own; the original exception always
            // goes to the current thread's uncaught-exception handler afterwards.
            for (exceptionHandler in ExceptionHandlers.handlers as List<*>) {
                try {
                    // Each handler's class is read here; a null entry makes `!!` throw, and that
                    // failure is reported through the catch.
                    exceptionHandler!!::class.java
                } catch (throwable2: Throwable) {
                    // If the handler failure is the original exception, it is reported as is;
                    // otherwise a wrapper carrying the original as suppressed is sent to the
                    // thread's handler.
                    val handlerException = if (throwable === throwable2) throwable
                    else RuntimeException("Exception while trying to handle coroutine exception", throwable2).also {
                        ThrowableHelper.attachSuppressed(it, throwable)
                    }
                    val currentThread: Thread = Thread.currentThread()
                    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, handlerException)
                }
            }
            try {
                // Any failure while attaching the context info is swallowed, so the final report
                // below still happens.
                ThrowableHelper.attachSuppressed(throwable, ExceptionInfo(context))
            } catch (th2: Throwable) {
            }
            val currentThread2: Thread = Thread.currentThread()
            currentThread2.uncaughtExceptionHandler.uncaughtException(currentThread2, throwable)
        }

        /**
         * Builds a Google Maps intent for a directions URL; simple routes are rewritten to a
         * turn-by-turn navigation URI.
         */
        @JvmStatic
        fun buildNavigationIntent(url: String?): Intent? {
            // A null or invalid link gives null, so callers can tell a rejected link from a built
            // intent.
            if (!isValidDirectionsUrl(url)) return null
            var uri = Uri.parse(url)
            // A missing travelmode counts as driving; an unknown mode maps to null and leaves the
            // original https link unchanged.
            val mode = when (uri.getQueryParameter("travelmode")) {
                null, "driving" -> "d"
                "walking" -> "w"
                "bicycling" -> "b"
                "two-wheeler" -> "l"
                else -> null
            }
            // The navigation URI carries only a destination, mode and avoid list, so links with
            // waypoints or a destination place id keep their full directions URL.
            if (mode != null && uri.getQueryParameter("waypoints") == null &&
                uri.getQueryParameter("destination_place_id") == null) {
                // For example, avoid=tolls|ferries becomes "tf", and a link with no avoid
                // parameter gives "".
                val avoid = uri.getQueryParameter("avoid")?.let { raw ->
                    buildString {
                        if (raw.contains("tolls")) append("t")
                        if (raw.contains("highways")) append("h")
                        if (raw.contains("ferries")) append("f")
                    }
                } ?: ""
                val destination = uri.getQueryParameter("destination")
                // For example, destination "Hanoi Opera House" with travelmode walking becomes
                // google.navigation:q=Hanoi%20Opera%20House&mode=w.
                uri = Uri.parse("google.navigation:q=${Uri.encode(destination)}&mode=$mode${if (avoid.isNotEmpty()) "&avoid=$avoid" else ""}")
            }
            // NEW_TASK is set because the intent is started from the application context in
            // launchMapsGuidance.
            return Intent(Intent.ACTION_VIEW, uri)
                .setPackage("com.google.android.apps.maps")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        @JvmStatic
        fun isXiaomiDevice(): Boolean {
            val manufacturer = Build.MANUFACTURER
            // Build.MANUFACTURER is compared case-insensitively against three fixed names.
            return manufacturer.equals("Xiaomi", ignoreCase = true) ||
                manufacturer.equals("POCO", ignoreCase = true) ||
                manufacturer.equals("Redmi", ignoreCase = true)
        }

        // Returns the trimmed text, or "" when it is blank, "--", has no digit, or its digits read
        // as a number that is not positive or does not fit in a Long. For example, " 0.5 km "
        // keeps "0.5 km" because its digits "05" read as 5, while "0 m" gives "".
        @JvmStatic
        fun sanitizeDistance(raw: String?): String {
            val distance = raw?.trim() ?: return ""
            if (distance.isEmpty() || distance == "--" || !distance.matches(Regex(".*[0-9].*"))) {
                return ""
            }
            val digits = try {
                distance.replace(Regex("[^0-9]"), "")
                    .takeIf { it.isNotEmpty() }
                    ?.toLongOrNull()
            } catch (_: NumberFormatException) {
                return ""
            } ?: return ""
            if (digits <= 0L) return ""
            // Text longer than 24 characters is cut to its first 24.
            return if (distance.length > 24) distance.substring(0, 24) else distance
        }

        @JvmStatic
        fun launchMapsGuidance(context: Context, directionsUrl: String?) {
            // Opening Google Maps directly needs the DuoDirect variant to be both available and
            // enabled; otherwise the in-app guidance activity is used.
            val duodirectMode = VariantFactory.isDuoDirectAvailable(context) && VariantFactory.isDuoDirectEnabled(context)
            // A null link clears any pending handoff, then falls through to open the guidance
            // screen with no link.
            if (directionsUrl == null) GuidanceHandoff.getInstance(context)?.reset()
            val intent = buildNavigationIntent(directionsUrl)
            // A non-null link that fails validation is dropped silently, with no activity started.
            if (directionsUrl != null && intent == null) return
            if (duodirectMode && intent != null) {
                val handoffs = GuidanceHandoff.INSTANCES
                val keyguardManager = context.getSystemService(KeyguardManager::class.java)
                // On a locked keyguard the link goes through the handoff sender, and the handoff's
                // timeout task is posted after 5 seconds. A send failure resets the handoff and
                // falls back to starting an activity.
                if (keyguardManager?.isKeyguardLocked == true) {
                    val handoff = GuidanceHandoff.getInstance(context)
                    if (handoff != null && handoff.accepts(directionsUrl)) {
                        try {
                            handoff.sender.send(directionsUrl)
                            handoff.handler.postDelayed(handoff.timeoutTask, 5_000L)
                            return
                        } catch (_: Exception) {
                            handoff.reset()
                        }
                    }
                }
            }
            // The handoff is kept only so that a failed start below can reset it.
            val handoff = if (intent != null) GuidanceHandoff.getInstance(context)?.takeIf { it.accepts(directionsUrl) } else null
            // Display id 0 is the same id as Display.DEFAULT_DISPLAY, which tryStartActivity uses.
            val displayTarget = 0
            try {
                val options = ActivityOptions.makeBasic().apply { launchDisplayId = displayTarget }.toBundle()
                context.applicationContext.startActivity(
                    if (duodirectMode && intent != null) intent else createGuidanceIntent(context, directionsUrl),
                    options
                )
            } catch (_: RuntimeException) {
                handoff?.reset()
                // With DuoDirect and a link, the failure means Maps could not be opened; otherwise
                // the user is told to open the phone.
                val res = if (duodirectMode && directionsUrl != null) R.string.maps_guidance_maps_missing else R.string.maps_guidance_open_phone
                Toast.makeText(context, AndroidUtil.getLocalizedString(context, res), Toast.LENGTH_LONG).show()
            }
        }

        // On API 30 and later this first tries the detail page for MapsGuidanceService, then the
        // general listener list, and shows a toast only if both fail to start.
        @JvmStatic
        fun openNotificationListenerSettings(context: ContextWrapper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val componentName = ComponentName(context, MapsGuidanceService::class.java).flattenToString()
                if (tryStartActivity(context, Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS)
                        .putExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME, componentName))) {
                    return
                }
            }
            if (tryStartActivity(context, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))) return
            Toast.makeText(context, AndroidUtil.getLocalizedString(context, R.string.maps_guidance_open_phone), Toast.LENGTH_LONG).show()
        }

        @JvmStatic
        fun openAppDetailsSettings(context: ContextWrapper) {
            // The hint toast appears before the settings page opens, and a second toast follows
            // only if the page cannot be started.
            Toast.makeText(context, AndroidUtil.getLocalizedString(context, R.string.maps_guidance_background_hint), Toast.LENGTH_LONG).show()
            if (tryStartActivity(context, Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null)
                ))) {
                return
            }
            Toast.makeText(context, AndroidUtil.getLocalizedString(context, R.string.maps_guidance_open_phone), Toast.LENGTH_LONG).show()
        }

        @JvmStatic
        fun tryStartActivity(context: Context, intent: Intent): Boolean = try {
            val options = ActivityOptions.makeBasic().apply { launchDisplayId = Display.DEFAULT_DISPLAY }.toBundle()
            context.applicationContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
            true
        } catch (_: RuntimeException) {
            false
        }

        @JvmStatic
        fun readLiveSpeed(context: Context): SpeedReading {
            val prefs = context.applicationContext
                .getSharedPreferences("vietmap_live_speed", Context.MODE_PRIVATE)
            return SpeedReading(
                prefs.getInt("current_speed", -1),
                prefs.getInt("speed_limit", -1),
                prefs.getString("camera_distance", "").orEmpty(),
                prefs.getString("second_camera_distance", "").orEmpty(),
                prefs.getLong("updated_at", 0L),
            )
        }

        @JvmStatic
        fun saveLiveSpeed(
            context: Context,
            currentKmh: Int,
            limitKmh: Int,
            firstDistance: String?,
            secondDistance: String?,
        ) {
            val prefs = context.applicationContext
                .getSharedPreferences("vietmap_live_speed", Context.MODE_PRIVATE)
            // A current speed of 0 is kept, but a limit must be above 0. For example, currentKmh 0
            // and limitKmh 0 are stored as 0 and -1.
            val normalizedCurrent = currentKmh.takeIf { it >= 0 } ?: -1
            val normalizedLimit = limitKmh.takeIf { it > 0 } ?: -1
            val normalizedFirst = sanitizeDistance(firstDistance)
            val normalizedSecond = sanitizeDistance(secondDistance)
            val now = System.currentTimeMillis()
            // Stored distances default to "", which matches what sanitizeDistance returns for
            // missing input.
            val sameVisibleValues = prefs.getInt("current_speed", -1) == normalizedCurrent &&
                prefs.getInt("speed_limit", -1) == normalizedLimit &&
                normalizedFirst == prefs.getString("camera_distance", "") &&
                normalizedSecond == prefs.getString("second_camera_distance", "")
            val previousUpdatedAt = prefs.getLong("updated_at", 0L)
            // An unchanged reading is not rewritten within 5 seconds of the last write. For
            // example, with the last write at 10,000 ms, an identical call at 13,000 ms is skipped
            // and one at 15,000 ms is written; a clock that moved backwards always writes.
            if (sameVisibleValues && previousUpdatedAt > 0L && now >= previousUpdatedAt &&
                now - previousUpdatedAt < 5_000L) return
            // apply() writes asynchronously, so a read straight after may come from the in-memory
            // copy.
            prefs.edit().putInt("current_speed", normalizedCurrent)
                .putInt("speed_limit", normalizedLimit)
                .putString("camera_distance", normalizedFirst)
                .putString("second_camera_distance", normalizedSecond)
                .putLong("updated_at", now)
                .apply()
        }

        @JvmStatic
        fun isValidDirectionsUrl(url: String?): Boolean {
            if (!MapsLinks.isMapsUrl(url)) return false
            val uri = Uri.parse(url)
            if ("/maps/dir/" == uri.path &&
                "1" == uri.getQueryParameter("api") &&
                "navigate" == uri.getQueryParameter("dir_action") &&
                uri.getQueryParameter("destination") != null) {
                val destination = uri.getQueryParameter("destination") ?: return false
                // The destination must contain at least one non-whitespace code point.
                var index = 0
                // Stepping by code point keeps a surrogate pair together when checking for
                // whitespace.
                while (index < destination.length) {
                    val codePoint = destination.codePointAt(index)
                    if (!Character.isWhitespace(codePoint)) {
                        return url!!.length <= 8192
                    }
                    index += Character.charCount(codePoint)
                }
                return false
            }
            return false
        }

        @JvmStatic
        fun parseAdbReply(string: String): String? {
            val ENDING = ShellMarkers.END_MARKER
            val endIndex = string.lastIndexOf(ENDING)
            if (endIndex >= 0) {
                val command = string.substring(endIndex + ENDING.length).trim()
                val reply = string.substring(0, endIndex).trim()
                if ("0" == command && !BookmarkStore.isBlankFrom(0, reply)) {
                    return reply
                }
                ErrorThrower.throwIllegalState("ADB command failed: $reply")
            } else {
                ErrorThrower.throwIllegalState("Incomplete ADB reply")
            }
            return null
        }

        @JvmStatic
        fun convertMapsUrl(link: String?, modeObject: JSONObject): String? {
            if (!MapsLinks.isMapsUrl(link)) return null
            val currentUri = Uri.parse(link)
            val path = currentUri.path ?: return null
            if ("/maps" != path && !path.startsWith("/maps/")) return null
            val link2 = currentUri.getQueryParameter("destination")
            val destination = VariantFactory.clip(modeObject.optString("destination", ""), 300)
                .ifEmpty { VariantFactory.clip(link2, 300) }
            if (destination.isEmpty()) return null
            val result = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", destination)
                .appendQueryParameter("dir_action", "navigate")
            val orgPoint = VariantFactory.clip(modeObject.optString("origin", ""), 300)
                .ifEmpty { VariantFactory.clip(currentUri.getQueryParameter("origin"), 300) }
            // An origin equal to one of the listed "your location" labels is left out of the built
            // link, as is an empty one.
            if (orgPoint.isNotEmpty() &&
                !orgPoint.equals("Your location", ignoreCase = true) &&
                !orgPoint.equals("Vị trí của bạn", ignoreCase = true) &&
                orgPoint != "ตำแหน่งของคุณ") {
                result.appendQueryParameter("origin", orgPoint)
            }
            // hasWaypoint checks only for the JSON key, so even an empty "waypoints" value stops
            // the link's waypoints and waypoint_place_ids from being copied.
            val hasWaypoint = modeObject.has("waypoints")
            val waypoint = VariantFactory.clip(modeObject.optString("waypoints", ""), 2048)
            if (waypoint.isNotEmpty()) {
                result.appendQueryParameter("waypoints", waypoint)
            }
            for (queryName in arrayOf("destination_place_id", "waypoints", "waypoint_place_ids", "avoid", "travelmode")) {
                if (hasWaypoint && (queryName == "waypoints" || queryName == "waypoint_place_ids")) continue
                val queryValue = currentUri.getQueryParameter(queryName)
                // Link parameters are copied only when the chosen destination equals the link's
                // own destination; values over 2048 characters are dropped.
                if (destination != link2 || queryValue == null || queryValue.length > 2048) continue
                result.appendQueryParameter(queryName, queryValue)
            }
            // For example, a link with travelmode=walking whose destination is kept copies
            // walking; when JSON supplies a different destination, nothing is copied and
            // travelmode=driving is added.
            if (currentUri.getQueryParameter("travelmode") == null || destination != link2) {
                result.appendQueryParameter("travelmode", "driving")
            }
            return result.build().toString()
        }

        @JvmStatic
        fun createGuidanceIntent(
            context: Context,
            directionsUrl: String?,
        ): Intent {
            // SINGLE_TOP with CLEAR_TOP reuses a guidance activity already on the stack instead of
            // stacking a new one.
            val intent = Intent(context, MapsGuidanceActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK)
            // Only a link that passes validation is attached. The request id is added only when
            // the handoff is pending for exactly this link.
            if (isValidDirectionsUrl(directionsUrl)) {
                intent.putExtra(Intent.EXTRA_TEXT, directionsUrl)
                val requestId = GuidanceHandoff.getInstance(context)
                    ?.takeIf { it.pending && it.pendingUrl == directionsUrl }
                    ?.requestId
                if (requestId != null) {
                    intent.putExtra(
                        "maps_guidance_request_id",
                        requestId,
                    )
                }
            }
            return intent
        }

        @JvmStatic
        fun checkElementsNotNull(count: Int, elements: Array<out Any?>) {
            for (index in 0 until count) {
                if (elements[index] == null) {
                    val capacity = index.toString().length + 9
                    val message = StringBuilder(capacity).append("at index ").append(index).toString()
                    throw NullPointerException(message)
                }
            }
        }

        @JvmStatic
        fun checkEntryNotNull(key: Any?, value: Any?) {
            // The key is checked first, so an entry with both parts null is reported as a null
            // key.
            if (key != null) {
                if (value != null) {
                    return
                }
                ErrorThrower.throwNullPointer("null value in entry: ${key}=null")
                return
            }
            ErrorThrower.throwNullPointer("null key in entry: null=$value")
        }

        @JvmStatic
        fun toUnsignedBytes(integer: BigInteger): ByteArray? {
            if (integer.signum() != -1) {
                return integer.toByteArray()
            }
            ThrowingDispatcher.throwIllegalArgument("n must not be negative")
            return null
        }

        /** Encodes [integer] as unsigned big-endian bytes of exactly [length] bytes. */
        @JvmStatic
        fun toFixedLengthBytes(length: Int, integer: BigInteger): ByteArray? {
            if (integer.signum() != -1) {
                val bytes = integer.toByteArray()
                val size = bytes.size
                if (size == length) {
                    return bytes
                }
                // A result one byte too long is allowed only when that extra byte is the zero sign
                // byte. For length 4, 2^31 comes out as five bytes starting with 0x00 and is
                // trimmed to four, while 2^32 starts with 0x01 and is too large.
                val limit = length + 1
                if (size <= limit) {
                    if (size == limit) {
                        if (bytes[0].toInt() == 0) {
                            return bytes.copyOfRange(1, size)
                        }
                        ErrorThrower.throwSecurityError("integer too large")
                        return null
                    }
                    // Shorter results are right-aligned with leading zeros; for length 4, 255
                    // becomes 0x00 0x00 0x00 0xFF.
                    val padded = ByteArray(length)
                    System.arraycopy(bytes, 0, padded, length - size, size)
                    return padded
                }
                ErrorThrower.throwSecurityError("integer too large")
                return null
            }
            ThrowingDispatcher.throwIllegalArgument("integer must be nonnegative")
            return null
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun convertOutputPrefixType(variant: KeyVariant): OutputPrefixType {
            // Only TINK and NO_PREFIX can be serialized, and any other variant throws.
            if (variant == KeyVariant.TINK) {
                return OutputPrefixType.TINK
            }
            if (variant != KeyVariant.NO_PREFIX) {
                throw GeneralSecurityException("Unable to serialize variant: " + variant.name)
            }
            // NO_PREFIX is written as the RAW output prefix type.
            return OutputPrefixType.RAW
        }
    }
}
