/*
 * Reads and writes the app's settings through typed static helpers that correct unknown or
 * out-of-range stored values to fixed defaults on each read. The same companion also holds
 * unrelated helpers for listing launchable apps, storing and loading encrypted keysets, building
 * envelope key parameters, draining a WebSocket output queue, checking indexes, building maps and
 * routing coroutine exceptions. Every settings accessor except saveWazeSpeedState reaches storage
 * through getCarviewPreferences, so they all share one private file named carview_settings. The
 * keyset helpers mirror each other: storeEncryptedKeyset encrypts the serialized keyset with an
 * AEAD and commits an encoded KeysetMessage through a preferences editor, while readKeyset parses
 * a KeysetMessage from a byte stream, decrypts it with an AEAD and rebuilds a Dispatcher.
 */
package com.garlalio.internal

import org.java_websocket.WebSocketImpl
import org.java_websocket.enums.Role
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.TextUtils
import com.garlalio.youtube.MainActivity
import com.garlalio.youtube.SettingsActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.security.GeneralSecurityException
import java.text.Collator
import java.text.Normalizer
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.LinkedHashMap
import java.util.Locale

/**
 * CarViewPrefs - quan ly settings chung va helper du lieu.
 */
abstract class CarViewPrefs : DerEncodable {
    companion object {
        /**
         * Reads clamp the left menu scale to 75–400 percent and the speed bubble scale to 60–220
         * percent. A stored value outside these ranges is never rewritten; it is corrected again
         * on every read.
         */
        private const val LEFT_MENU_SCALE_MIN_PERCENT = 75
        private const val LEFT_MENU_SCALE_MAX_PERCENT = 400
        private const val SPEED_BUBBLE_SCALE_MIN_PERCENT = 60
        private const val SPEED_BUBBLE_SCALE_MAX_PERCENT = 220

        @JvmField
        val NO_OWNER_KEY = NamedVariant("NO_OWNER", 5)
        /**
         * kekKeyParser and kmsEnvelopeKeyBinding tie the envelope parameter and key classes to
         * handler objects. The two named entries tie the envelope key type URL to parser
         * factories. The int arguments are passed through as they stand.
         */
        @JvmField
        val kekKeyParser: PrivateKeyEntry =
            PrivateKeyEntry(EnvelopeAeadParameters::class.java, MultiTypeKeyHandler(9))
        @JvmField
        val kmsEnvelopeKeyReference =
            NamedReference("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey", KeyParserFactory(9))
        @JvmField
        val kmsEnvelopeKeyBinding: TypeHandlerBinding =
            TypeHandlerBinding(EnvelopeAeadKey::class.java, MultiTypeKeyHandler(10))
        @JvmField
        val kmsEnvelopeKeyDescriptor =
            NamedDescriptor("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey", KeyParserFactory(10))

        /**
         * Resolving through the application context lets callers pass an activity, a service or a
         * wrapper and still reach the same settings file.
         */
        @JvmStatic
        fun getCarviewPreferences(context: Context?): SharedPreferences {
            if (context == null)
                ThrowingDispatcher.throwIllegalArgument("Context is required")
            // Falls back to the given context when it has no application context.
            val appContext = context!!.applicationContext ?: context
            return appContext.getSharedPreferences("carview_settings", Context.MODE_PRIVATE)
        }

        /**
         * Each boolean reader below returns the stored flag, or its own default when the key was
         * never written. For example, voice control reads true on a fresh install while the voice
         * assistant reads false.
         */
        @JvmStatic
        fun isVoiceControlEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("voice_control_enabled", true)

        @JvmStatic
        fun isVoiceAssistantEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("voice_assistant_enabled", false)

        @JvmStatic
        fun isVoiceAutoPlayFirstResult(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("voice_auto_play_first_result", true)

        @JvmStatic
        fun isCarDpadMode(context: ContextWrapper): Boolean =
            getCarviewPreferences(context).getBoolean("car_dpad_mode", false)

        @JvmStatic
        fun isFullscreenRecoveryCar(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("fullscreen_recovery_car", true)

        @JvmStatic
        fun isAutoResumeOnAaStart(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("auto_resume_on_aa_start", true)

        @JvmStatic
        fun isYoutubeAutoFullscreenCar(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("youtube_auto_fullscreen_car", true)

        @JvmStatic
        fun getYoutubeVideoFitMode(context: Context): Int {
            val value = getCarviewPreferences(context).getInt("youtube_video_fit_mode", 0)
            // Only fit modes 0, 1 and 2 are accepted. A stored 5 or -1 reads as 0, the same as an
            // unset key.
            return if (value in 0..2) value else 0
        }

        @JvmStatic
        fun getYoutubeVideoQuality(context: Context): String? =
            getCarviewPreferences(context).getString("youtube_video_quality", "auto")

        @JvmStatic
        fun isVietmapAutoStartEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("vietmap_auto_start_enabled", true)

        @JvmStatic
        fun isControlEnabled(context: Context, key: String?): Boolean {
            // Six keys default to hidden when never stored, and every other key defaults to shown.
            // An unset left_control_home reads false, while an unset left_control_apps reads true.
            val defaultValue = when (key) {
                "browser_button_enabled",
                "left_control_search",
                "left_control_previous",
                "left_control_home",
                "left_control_refresh",
                "left_control_vietmap_widget" -> false
                else -> true
            }
            return getCarviewPreferences(context).getBoolean(key, defaultValue)
        }

        @JvmStatic
        fun isLeftControlKey(key: String?): Boolean =
            key?.startsWith("left_control_") == true

        @JvmStatic
        fun countHiddenControls(context: Context): Int {
            var hidden = 0
            // This list differs from the default-off list above: left_control_search is not
            // counted. On a fresh install the five counted keys that default to off (browser
            // button, previous, home, refresh and the widget toggle) make the result 5.
            for (key in arrayOf(
                "browser_button_enabled",
                "left_control_apps",
                "left_control_voice",
                "left_control_previous",
                "left_control_play_pause",
                "left_control_next",
                "left_control_back",
                "left_control_home",
                "left_control_refresh",
                "left_control_video_scale",
                "left_control_vietmap_widget"
            )) {
                if (!isControlEnabled(context, key)) hidden++
            }
            return hidden
        }

        @JvmStatic
        fun getMediaButtonAction(context: Context, key: String?, defaultValue: String?): String? {
            val value = getCarviewPreferences(context).getString(key, defaultValue)
            // A stored value outside the six known actions falls back to the caller's default,
            // which is itself returned unchecked. An unset key also yields that default through
            // getString.
            return if ("previous".equals(value) ||
                "next".equals(value) ||
                "voice_search".equals(value) ||
                "rewind".equals(value) ||
                "fast_forward".equals(value) ||
                "none".equals(value)
            ) value else defaultValue
        }

        @JvmStatic
        fun getControlMenuPosition(context: Context): String? {
            val value = getCarviewPreferences(context).getString("control_menu_position", "left")
            // Any stored position other than right or bottom, including an unset key, reads as
            // left.
            return if ("right" == value ||
                "bottom" == value
            ) value else "left"
        }

        @JvmStatic
        fun getLeftMenuScale(context: Context): Int {
            val value = getCarviewPreferences(context).getInt("left_menu_scale_percent", 100)
            // For example, a stored 50 reads as 75 and a stored 500 reads as 400.
            return value.coerceIn(LEFT_MENU_SCALE_MIN_PERCENT, LEFT_MENU_SCALE_MAX_PERCENT)
        }

        @JvmStatic
        fun isSpeedBubbleVertical(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("speed_bubble_vertical", false)

        @JvmStatic
        fun isSpeedBubbleHideFrame(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("speed_bubble_hide_frame", true)

        @JvmStatic
        fun getSpeedBubbleScale(context: Context): Int {
            val value = getCarviewPreferences(context).getInt("speed_bubble_scale_percent", 100)
            // A stored 250 reads as 220, and a stored 40 reads as 60.
            return value.coerceIn(SPEED_BUBBLE_SCALE_MIN_PERCENT, SPEED_BUBBLE_SCALE_MAX_PERCENT)
        }

        @JvmStatic
        fun getSpeedBubbleTransparency(context: Context): Int {
            val value = getCarviewPreferences(context).getInt("speed_bubble_background_transparency_percent", 100)
            // A stored -10 reads as 0, and a stored 130 reads as 100.
            return value.coerceIn(0, 100)
        }

        @JvmStatic
        fun isSpeedBubbleMoveButtonEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("speed_bubble_move_button_enabled", true)

        @JvmStatic
        fun isSpeedBubbleReloadButtonEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("speed_bubble_reload_button_enabled", true)

        @JvmStatic
        fun getSpeedBubbleSource(context: Context): String {
            val value = getCarviewPreferences(context).getString("speed_bubble_source", "vietmap")
            // Only three source names survive a read; anything else, and an unset key, becomes
            // vietmap. saveSpeedBubbleSource stores its argument unchecked, so this normalization
            // is what readers rely on.
            return when (value) {
                "waze" -> "waze"
                "wyn" -> "wyn"
                else -> "vietmap"
            }
        }

        @JvmStatic
        fun isVietmapSpeedWidgetAa(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("vietmap_speed_widget_aa", false)

        @JvmStatic
        fun isSpeedBubbleRoadAlertsEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("speed_bubble_road_alerts_enabled", false)

        @JvmStatic
        fun isWazeCamerasEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("waze_cameras_enabled", true)

        @JvmStatic
        fun isWazeRoadAlertsEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("waze_road_alerts_enabled", true)

        @JvmStatic
        fun isWazeDirectionsEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("waze_directions_enabled", true)

        @JvmStatic
        fun isWazeNoPassingEnabled(context: Context): Boolean =
            getCarviewPreferences(context).getBoolean("waze_no_passing_enabled", true)

        @JvmStatic
        fun saveMediaEntryTarget(activity: SettingsActivity, value: String?) {
            // Values outside the three accepted targets are dropped without notice, and any
            // earlier stored target stays as it was. apply writes asynchronously and reports no
            // result.
            if (!"recent".equals(value) && !"carview".equals(value) && !"fullscreen".equals(value))
                return
            getCarviewPreferences(activity).edit().putString("media_entry_target", value).apply()
        }

        @JvmStatic
        fun getAppLanguage(context: Context): String {
            val prefs = getCarviewPreferences(context)
            // A saved language counts only if it is one of the four supported codes. Otherwise the
            // device locale's language decides, and an unsupported one such as fr becomes en.
            if (prefs.contains("app_language")) {
                val saved = prefs.getString("app_language", "")
                if ("vi" == saved || "en" == saved || "th" == saved || "ro" == saved)
                    return saved!!
            }
            val locale = Locale.getDefault().language
            return when {
                "vi" == locale -> "vi"
                "th" == locale -> "th"
                "ro" == locale -> "ro"
                else -> "en"
            }
        }

        @JvmStatic
        fun saveAppLanguage(context: Context, lang: String?): Boolean {
            if ("vi" != lang && "en" != lang && "th" != lang && "ro" != lang)
                return false
            // Unlike the apply used elsewhere, commit writes synchronously and returns whether the
            // write succeeded, and that becomes the result here. An unsupported code returns false
            // without touching storage.
            return getCarviewPreferences(context).edit().putString("app_language", lang).commit()
        }

        @JvmStatic
        @Throws(IOException::class, GeneralSecurityException::class)
        fun readKeyset(channelPair: DetailInfo?, aead: AeadPrimitive2?, normalizer: ByteArray?): Dispatcher? {
            // The pair's value must be a ByteArrayInputStream holding a serialized KeysetMessage.
            // The finally block closes the stream whether or not parsing succeeds.
            val stream = channelPair!!.value as ByteArrayInputStream
            val proto = try {
                KeysetMessage.parseFrom(stream, EmptyMapHolder.INSTANCE)
            } finally {
                stream.close()
            }
            // An empty encrypted payload is reported before any decryption is attempted.
            if (proto.valueBytes.size() == 0) {
                ErrorThrower.throwSecurityError("empty keyset")
                return null
            }
            val result = try {
                val encrypted = proto.valueBytes
                // The ciphertext is decrypted with normalizer as the second argument to the AEAD's
                // decrypt, and the plaintext is parsed as the key list. An AEAD decrypt succeeds
                // only when that argument matches the one given to encrypt in
                // storeEncryptedKeyset.
                val parsed = SourceListProto.parseFrom(aead!!.decrypt(encrypted.toByteArray(), normalizer!!), EmptyMapHolder.INSTANCE)
                // An empty parsed list throws a GeneralSecurityException. The ParseIOException
                // handler below does not catch it, so it reaches the caller.
                if (parsed == null || parsed.size() <= 0)
                    throw GeneralSecurityException("empty keyset")
                parsed
            } catch (exception: ParseIOException) {
                ErrorThrower.throwSecurityError("invalid keyset, corrupted key material")
                return null
            }
            return Dispatcher.fromKeyset(result)
        }

        @JvmStatic
        fun writeKeysetTo(dispatcher: Dispatcher?, callback: CallbackAdapter?) {
            val keyset = dispatcher!!.keyset()!!
            // Every key is checked before anything is written, so a keyset with a key whose
            // material kind is 2, 3 or 4 writes nothing. The kind number is mapped to a name only
            // for the message.
            keyset.keys().forEach { key ->
                val materialType = key.data.kindCase
                if (materialType == 2 || materialType == 3 || materialType == 4)
                    throw GeneralSecurityException("keyset contains key material of type ${when (materialType) {
                        2 -> "UNKNOWN_KEYMATERIAL"
                        3 -> "SYMMETRIC"
                        4 -> "ASYMMETRIC_PRIVATE"
                        5 -> "ASYMMETRIC_PUBLIC"
                        6 -> "REMOTE"
                        else -> "UNRECOGNIZED"
                    }} for type url ${key.data.label}")
            }
            val outputStream = callback!!.value as ByteArrayOutputStream
            try {
                val requestedSize = keyset.serializedSize
                // The buffer is the serialized size capped at 4096 bytes. A 10000-byte keyset gets
                // a 4096-byte buffer, and a 300-byte keyset gets a 300-byte buffer.
                val bufferSize = if (requestedSize > 4096) 4096 else requestedSize
                val codedOutput = BufferedCodedOutput(outputStream, bufferSize)
                keyset.writeTo(codedOutput)
                // Bytes still held in the coded buffer (position above zero) are flushed before
                // the finally block closes the stream.
                if (codedOutput.position > 0) codedOutput.flushBuffer()
            } finally {
                outputStream.close()
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun storeEncryptedKeyset(dispatcher: Dispatcher?, target: RecaptchaHandler?, aead: AeadPrimitive2?, normalizer: ByteArray?) {
            val keyset = dispatcher!!.keyset()!!
            // The whole serialized keyset is encrypted in one call. readKeyset reverses this by
            // decrypting valueBytes with an AEAD and the same second argument.
            val encryptedKeyset = aead!!.encrypt(keyset.toByteArray(), normalizer!!)
            val encryptedLength = encryptedKeyset.size
            val builderCopy = KeysetMessage.newBuilder()
            val keyMaterial = ByteString2.copyFrom(0, encryptedLength, encryptedKeyset)
            // copyOnWrite comes before each direct setter on builder.instance, following the
            // protobuf-lite builder pattern, so each setter changes the builder's own copy of the
            // message.
            builderCopy.copyOnWrite()
            KeysetMessage.setValueBytes(builderCopy.instance as KeysetMessage, keyMaterial)
            // Alongside the ciphertext, the message carries key info built from the plaintext
            // keyset.
            val protoKeyset = ProtoConverter.buildProto(keyset)
            builderCopy.copyOnWrite()
            KeysetMessage.setKeyInfo(builderCopy.instance as KeysetMessage, protoKeyset)
            val serialized = ParcelWriter.encode((builderCopy.build() as KeysetMessage).toByteArray())
            // The encoded message is written under target.first through the editor held in
            // target.second. The commit is synchronous, and a false result is raised as an I/O
            // failure.
            if (!(target!!.second as SharedPreferences.Editor).putString(target.first as String, serialized).commit())
                ThrowingDispatcher.throwIoExceptionMessage("Failed to write to SharedPreferences")
        }

        @JvmStatic
        fun isExternalComponent(context: Context, component: ComponentName?): Boolean =
            component != null && (context.packageName != component.packageName || MainActivity::class.java.name == component.className)

        @JvmStatic
        fun queryLaunchableApps(context: Context): ArrayList<ServiceInfo2> {
            val packageManager = context.packageManager
            val result = ArrayList<ServiceInfo2>()
            val seen = HashSet<String>()
            // Candidates are activities that answer MAIN with the LAUNCHER category. Each one
            // stays only if it is exported and enabled and its application is enabled.
            val launcherIntent = Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER")
            packageManager.queryIntentActivities(launcherIntent, 0).forEach { resolveInfo: ResolveInfo ->
                val activityInfo = resolveInfo.activityInfo
                if (!activityInfo.exported || !activityInfo.enabled || !activityInfo.applicationInfo.enabled)
                    return@forEach
                val requiredPermission = activityInfo.permission
                // An activity guarded by a permission is kept only when this app holds that
                // permission; a checkSelfPermission result of 0 is PERMISSION_GRANTED.
                if (requiredPermission == null || context.checkSelfPermission(requiredPermission) == 0) {
                    val infoForComponent = resolveInfo.activityInfo
                    val component = ComponentName(infoForComponent.packageName, infoForComponent.name)
                    // seen removes duplicates by the flattened component string. The built-in
                    // entry check below uses the same set.
                    if (isExternalComponent(context, component) && seen.add(component.flattenToString()))
                        result.add(ServiceInfo2(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo.packageName, component))
                }
            }
            // The metadata-declared entry points at MainActivity. It is skipped when the launcher
            // query already listed MainActivity under the same flattened name.
            val duoEntry = findDuoEntry(context)
            if (duoEntry != null && seen.add(duoEntry.component.flattenToString()))
                result.add(duoEntry)
            val collator = Collator.getInstance()
            // Sorting goes through a comparator built on the default locale's Collator.
            result.sortWith(CollatorComparator(collator))
            return result
        }

        @JvmStatic
        fun findDuoEntry(context: Context): ServiceInfo2? {
            return try {
                val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                // The label resource id comes from this app's manifest metadata key
                // duo.builtinVideoLabel. A missing bundle or key yields 0, and then no entry is
                // returned.
                val labelRes = applicationInfo.metaData?.getInt("duo.builtinVideoLabel", 0) ?: 0
                if (labelRes == 0) {
                    null
                } else {
                    ServiceInfo2(context.getString(labelRes), context.packageName, ComponentName(context, MainActivity::class.java))
                }
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        @JvmStatic
        fun getLocaleTag(context: Context): String {
            // Each supported language maps to a fixed tag, and en-US covers en as well as any
            // fallback.
            return when (getAppLanguage(context)) {
                "vi" -> "vi-VN"
                "th" -> "th-TH"
                "ro" -> "ro-RO"
                else -> "en-US"
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun getOutputPrefixType(variant: KeyVariant): OutputPrefixType {
            // Only the TINK and NO_PREFIX variants can be serialized, as TINK and RAW.
            // createKmsEnvelopeKey maps them back the other way.
            return when (variant) {
                KeyVariant.TINK -> OutputPrefixType.TINK
                KeyVariant.NO_PREFIX -> OutputPrefixType.RAW
                else -> throw GeneralSecurityException("Unable to serialize variant: $variant")
            }
        }

        @JvmStatic
        fun saveSpeedBubbleSource(context: Context, source: String?) {
            // The current source must be read before the edit. Switching to waze from another
            // source also turns the widget flag on, while saving waze again when it is already the
            // source leaves that flag as the user set it.
            val enableVietmapOnAa = "waze" == source && "waze" != getSpeedBubbleSource(context)
            val edit = getCarviewPreferences(context).edit().putString("speed_bubble_source", source)
            if (enableVietmapOnAa) edit.putBoolean("vietmap_speed_widget_aa", true)
            edit.apply()
        }

        @JvmStatic
        fun saveWazeSpeedState(context: Context, speed: Int, limit: Int, bubbleVisible: Boolean, serviceConnected: Boolean, hudState: String?) {
            val prefs = context.applicationContext.getSharedPreferences("waze_speed_reader", Context.MODE_PRIVATE)
            // This state lives in its own waze_speed_reader file. When all five values match what
            // is stored, the write is skipped, so updated_at moves only on a real change. Because
            // of the read defaults, a first call with speed and limit -1, both flags false and hud
            // state {} is skipped too.
            val sameState = prefs.getInt("speed", -1) == speed &&
                prefs.getInt("limit", -1) == limit &&
                prefs.getBoolean("bubble_visible", false) == bubbleVisible &&
                prefs.getBoolean("service_connected", false) == serviceConnected &&
                hudState == prefs.getString("hud_state", "{}")
            if (sameState) return
            prefs.edit()
                .putInt("speed", speed)
                .putInt("limit", limit)
                .putBoolean("bubble_visible", bubbleVisible)
                .putBoolean("service_connected", serviceConnected)
                .putString("hud_state", hudState)
                .putLong("updated_at", System.currentTimeMillis())
                .apply()
        }

        @JvmStatic
        fun saveMediaEntryLastScreen(context: Context, value: String?) {
            // Only the two screen names are stored, and only when they differ from the stored
            // value, so repeating the same value triggers no write.
            if ("carview" == value || "fullscreen" == value) {
                val prefs = getCarviewPreferences(context)
                if (value != prefs.getString("media_entry_last_screen", null))
                    prefs.edit().putString("media_entry_last_screen", value).apply()
            }
        }

        // Runs the handler and attaches the original cause to any failure it throws.
        @JvmStatic
        suspend fun catchWithHandler(
            selfCatcher: ErrorScope, customHandler: SuspendErrorHandler, baseThrowable: Throwable?
        ) {
            try {
                customHandler.handle(selfCatcher, baseThrowable)
            } catch (throwable: Throwable) {
                // The identity check matters because Throwable.addSuppressed throws
                // IllegalArgumentException when an exception is added to itself. If the handler
                // rethrows baseThrowable itself, it propagates unchanged.
                if (baseThrowable != null && baseThrowable !== throwable) {
                    throwable.addSuppressed(baseThrowable)
                }
                throw throwable
            }
        }

        @JvmStatic
        fun stripAccents(text: String): String {
            // NFD splits accented letters into a base letter plus combining marks, and the regex
            // removes the marks. The stroked d has no decomposition, so lowercasing first turns
            // its capital into U+0111, which is then mapped to d by hand. For example, "  Đà "
            // becomes "da".
            var result = Normalizer.normalize(text, Normalizer.Form.NFD)
            result = result.replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
            return result.lowercase(Locale.ROOT).replace('\u0111', 'd').trim()
        }

        @JvmStatic
        @Throws(ApiException::class)
        fun extractErrorMessage(response: String): String? {
            // An empty response yields null without any parsing.
            if (response.isEmpty()) {
                return null
            }
            return try {
                val errorParser = KeyPrefixType()
                errorParser.parseErrorMessage(response)
                // The ApiException thrown for a missing message is also caught by the handler
                // below, so callers receive it wrapped in a second ApiException prefixed "Json
                // conversion failed!".
                if (TextUtils.isEmpty(errorParser.value)) {
                    throw ApiException("No error message: $response")
                }
                errorParser.value
            } catch (exception: Exception) {
                throw ApiException("Json conversion failed! " + exception.message, exception)
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun toKmsKeyFormat(key: EnvelopeAeadParameters): DeviceConfig {
            // The DEK parameters are serialized to template bytes with the global serialization
            // object. They are then reparsed as a template message so they can be embedded next to
            // the KEK URI.
            val dekTemplate = BrowserHelper.serializeParameters(key.dekParameters, BrowserHelper.globalSerialization)
            return try {
                val parsedTemplate = ProtoDataMessage.parseFrom(dekTemplate, EmptyMapHolder.INSTANCE)
                val builder = DeviceConfig.newBuilder()
                val kekUri = key.kekUri
                builder.copyOnWrite()
                DeviceConfig.setKekUri(builder.instance as DeviceConfig, kekUri)
                builder.copyOnWrite()
                DeviceConfig.setDekTemplate(builder.instance as DeviceConfig, parsedTemplate)
                builder.build() as DeviceConfig
            } catch (exception: ParseIOException) {
                // Only parse failures of the template are wrapped here; errors from serializing
                // the parameters propagate as thrown.
                throw GeneralSecurityException("Parsing KmsEnvelopeAeadKeyFormat failed: ", exception)
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun createKmsEnvelopeKey(key: DeviceConfig, outputPrefixType: OutputPrefixType): EnvelopeAeadParameters? {
            val parsedVariant = KeyVariant.NO_PREFIX
            val assumeAesGcmSiv = KeyPrefixType.ASSUME_AES_GCM_SIV
            val assumeAesEax = KeyPrefixType.ASSUME_AES_EAX
            val assumeAesCtrHmac = KeyPrefixType.ASSUME_AES_CTR_HMAC
            val assumeXChaCha = KeyPrefixType.ASSUME_XCHACHA20POLY1305
            val assumeChaCha = KeyPrefixType.ASSUME_CHACHA20POLY1305
            val assumeAesGcm = KeyPrefixType.ASSUME_AES_GCM
            // Rebuild the DEK template with output prefix type 5 before parsing its parameters.
            val templateBuilder = ProtoDataMessage.newBuilder()
            templateBuilder.setName(key.dekTemplate.label)
            templateBuilder.setValue(key.dekTemplate.payload)
            templateBuilder.setPriority(5)
            // The class of the parsed parameters selects the parsing strategy; for example,
            // AesGcmParameters selects ASSUME_AES_GCM. A DEK of any other class throws before the
            // output prefix type is examined.
            val dekParameters = BrowserHelper.parseParametersFormat(
                (templateBuilder.build() as ProtoDataMessage).toByteArray(), BrowserHelper.globalSerialization
            )
            val assumedPrefixType = when (dekParameters) {
                is AesGcmParameters -> assumeAesGcm
                is ChaCha20Poly1305Parameters -> assumeChaCha
                is XChaCha20Poly1305Parameters -> assumeXChaCha
                is AesCtrHmacParameters -> assumeAesCtrHmac
                is AesEaxParameters -> assumeAesEax
                is AesGcmSivParameters -> assumeAesGcmSiv
                else -> throw GeneralSecurityException("Unsupported DEK parameters when parsing $dekParameters")
            }
            // TINK output keeps the TINK variant and RAW maps to NO_PREFIX. Every other prefix
            // type is rejected, which mirrors getOutputPrefixType.
            val variant = if (outputPrefixType == OutputPrefixType.TINK) {
                KeyVariant.TINK
            } else if (outputPrefixType == OutputPrefixType.RAW) {
                parsedVariant
            } else {
                throw GeneralSecurityException("Unable to parse OutputPrefixType: $outputPrefixType")
            }
            val kekUri = key.kekUri
            val parameters = dekParameters as AbstractKeyManager?
            if (kekUri == null) {
                ErrorThrower.throwSecurityError("kekUri must be set")
                return null
            }
            if (parameters == null) {
                ErrorThrower.throwSecurityError("dekParametersForNewKeys must be set")
                return null
            }
            if (parameters.hasIdRequirement()) {
                ErrorThrower.throwSecurityError("dekParametersForNewKeys must not have ID Requirements")
                return null
            }
            // The strategy and the parameter class are checked again as a pair before the result
            // is built, so each strategy constant is accepted only with its own parameter class.
            val parametersMatch = (assumedPrefixType == assumeAesGcm && parameters is AesGcmParameters) ||
                (assumedPrefixType == assumeChaCha && parameters is ChaCha20Poly1305Parameters) ||
                (assumedPrefixType == assumeXChaCha && parameters is XChaCha20Poly1305Parameters) ||
                (assumedPrefixType == assumeAesCtrHmac && parameters is AesCtrHmacParameters) ||
                (assumedPrefixType == assumeAesEax && parameters is AesEaxParameters) ||
                (assumedPrefixType == assumeAesGcmSiv && parameters is AesGcmSivParameters)
            if (!parametersMatch) {
                throw GeneralSecurityException("Cannot use parsing strategy ${assumedPrefixType.value} " +
                    "when new keys are picked according to $parameters.")
            }
            return EnvelopeAeadParameters(variant, kekUri, assumedPrefixType, parameters)
        }

        // Finds the slot holding value among entries sharing hashCode; returns the inverted insertion point if absent.
        @JvmStatic
        fun findValueIndex(hashTable: HashTable, value: Any?, hashCode: Int): Int {
            // hashes must be sorted for the binary search to hold. Example: hashes [3, 5, 5, 9],
            // hashCode 5, the search lands on index 1 with a different key, and index 2 does not
            // match either. The forward scan stops at index 3, the backward scan stops at index 0,
            // and the result is inv(3) = -4, past the run of equal hashes.
            val size = hashTable.size
            if (size == 0) return -1
            val insertIndex = try {
                // An IndexOutOfBoundsException here means size and the hashes array disagree, and
                // it is reported as a ConcurrentModificationException.
                ObjectEquality.binarySearch(size, hashCode, hashTable.hashes)
            } catch (exception: IndexOutOfBoundsException) {
                throw ConcurrentModificationException()
            }
            // A negative search result already means the hash is absent and is returned unchanged.
            // A hit whose key matches ends the search at once.
            if (insertIndex < 0 || ObjectEquality.areEqual(value, hashTable.keys[insertIndex])) return insertIndex
            var offset = insertIndex + 1
            while (offset < size && hashTable.hashes[offset] == hashCode) {
                if (ObjectEquality.areEqual(value, hashTable.keys[offset])) return offset
                offset++
            }
            var offset2 = insertIndex - 1
            while (offset2 >= 0 && hashTable.hashes[offset2] == hashCode) {
                if (ObjectEquality.areEqual(value, hashTable.keys[offset2])) return offset2
                offset2--
            }
            return offset.inv()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun flushBuffers(callback: WebSocketImpl, channel: ByteChannel): Boolean {
            val queue = callback.outQueue
            // Buffers are written from the head of the queue, and each is removed only once fully
            // written. A partial write returns false and leaves its remaining bytes queued for the
            // next call.
            var buffer = queue.peek() as ByteBuffer?
            while (buffer != null) {
                channel.write(buffer)
                if (buffer.remaining() > 0) return false
                queue.poll()
                buffer = queue.peek() as ByteBuffer?
            }
            // If output is still queued or no flush-and-close is pending, the method is done. The
            // close step runs only once the queue is drained.
            if (!queue.isEmpty() || !callback.isFlushAndClose) return true
            // A missing draft or a client role returns true without closing; only the server role
            // closes here.
            val closeStatus = callback.draft?.role
            if (closeStatus != null) {
                when (closeStatus) {
                    // The server side finishes the close with the pending code, message and
                    // remote flag; closeConnection throws when flushAndClose gave none.
                    Role.SERVER -> {
                        callback.closeConnection()
                        return true
                    }
                    else -> return true
                }
            }
            return true
        }

        @JvmStatic
        fun isWazeSettingKey(key: String?): Boolean =
            "waze_cameras_enabled" == key ||
                "waze_road_alerts_enabled" == key ||
                "waze_directions_enabled" == key ||
                "waze_no_passing_enabled" == key

        @JvmStatic
        fun outOfBoundsMessage(index: Int, size: Int, description: String): String? {
            return when {
                index < 0 -> Preconditions.lenientFormat("%s (%s) must not be negative", description, index)
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> Preconditions.lenientFormat("%s (%s) must not be greater than size (%s)", description, index, size)
            }
        }

        @JvmStatic
        fun checkIndex(index: Int, size: Int) {
            // Valid indices run from 0 to size - 1; index 5 with size 5 gives "index (5) must be
            // less than size (5)". Index 0 with size -1 also fails the test and raises
            // IllegalArgumentException instead.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException(
                    when {
                        index < 0 -> Preconditions.lenientFormat("%s (%s) must not be negative", "index", index)
                        size < 0 -> throw IllegalArgumentException("negative size: $size")
                        else -> Preconditions.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
                    }
                )
            }
        }

        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            // Both indexes may equal size, which describes an empty or tail range. The start index
            // is blamed first, then the end index, and only an in-range reversed pair gets the
            // ordering message. For example, fromIndex 3, toIndex 1 and size 5 give "end index (1)
            // must not be less than start index (3)".
            if (fromIndex < 0 || toIndex < fromIndex || toIndex > size) {
                throw IndexOutOfBoundsException(
                    when {
                        fromIndex < 0 || fromIndex > size -> outOfBoundsMessage(fromIndex, size, "start index")
                        toIndex < 0 || toIndex > size -> outOfBoundsMessage(toIndex, size, "end index")
                        else -> Preconditions.lenientFormat("end index (%s) must not be less than start index (%s)", toIndex, fromIndex)
                    }
                )
            }
        }

        @JvmStatic
        fun capacityFor(initialCapacity: Int): Int = when {
            initialCapacity < 0 -> initialCapacity
            initialCapacity < 3 -> initialCapacity + 1
            initialCapacity < 1073741824 -> (initialCapacity / 0.75f + 1.0f).toInt()
            else -> Int.MAX_VALUE
        }

        @JvmStatic
        fun <K, V> putEntries(map: LinkedHashMap<K, V>, entries: Array<out ObjectPair<K, V>>) {
            // Entries are written in array order. A repeated key keeps the value of its last pair,
            // while LinkedHashMap keeps the key at the position of its first insertion.
            for (entry in entries) {
                map[entry.first] = entry.second
            }
        }

        @JvmStatic
        fun <K, V> toMap(list: ArrayList<ObjectPair<K, V>>): Map<K, V> {
            // Empty and single-entry lists get immutable maps from emptyMap and
            // Collections.singletonMap, while longer lists get a mutable LinkedHashMap presized by
            // capacityFor. Whether the result can be modified therefore depends on its size.
            return when (list.size) {
                0 -> emptyMap()
                1 -> Collections.singletonMap(list[0].first, list[0].second)
                else -> LinkedHashMap<K, V>(capacityFor(list.size)).apply {
                    for (entry in list) {
                        put(entry.first, entry.second)
                    }
                }
            }
        }

        @JvmStatic
        fun <K, V> mapOf(vararg pairs: ObjectPair<K, V>): Map<K, V> {
            // Unlike toMap, there is no single-entry case: one pair still produces a
            // LinkedHashMap, and only zero pairs produce emptyMap.
            return if (pairs.size > 0) {
                LinkedHashMap<K, V>(capacityFor(pairs.size)).also { destination ->
                    putEntries(destination, pairs)
                }
            } else {
                emptyMap()
            }
        }

        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
            var original: Throwable? = exception
            // A CoroutineDispatchException is unwrapped to its cause, so the steps below report
            // the underlying failure.
            if (exception is CoroutineDispatchException) {
                original = exception.cause
            }
            // If looking up the handler throws, the lookup error is wrapped in a RuntimeException
            // with the original attached as suppressed, unless both are the same object. The
            // result goes to SetupHelper instead.
            val handler = try {
                context.get(CoroutineKeys.KEY) as PreHandler?
            } catch (handlingError: Throwable) {
                val error = if (original !== handlingError) {
                    RuntimeException("Exception while trying to handle coroutine exception", handlingError).also { wrapper ->
                        wrapper.addSuppressed(original!!)
                    }
                } else {
                    original!!
                }
                SetupHelper.handleCoroutineException(context, error)
                return
            }
            // When a PreHandler is present, the method returns without forwarding anything. Only a
            // context without one sends the original exception on to SetupHelper.
            if (handler != null) {
                return
            }
            SetupHelper.handleCoroutineException(context, original!!)
        }
    }
}
