/*
 * Collects static helpers around one abstract base, whose only concrete method decides whether a
 * Firebase email/password call first needs a reCAPTCHA token. A list of user-picked document trees
 * is kept as a JSON array under the "folders" key of the "offline_media" preferences: addFolder
 * writes it, loadFolderUris reads it, and collectMediaFiles walks each tree breadth-first for
 * audio and video within fixed limits. Other helpers relay loopback sockets, drive a hand-written
 * coroutine frame, merge coroutine contexts and build locale-specific contexts. The HPKE factories
 * pick cipher, KDF and KEM objects, and x25519 runs a Montgomery ladder whose limb arithmetic is
 * done by AddressFormatter.
 */
package com.garlalio.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.provider.DocumentsContract
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuth.TokenVerifier
import com.nghien.carviewapp.duodirect.auto.R
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyManagementException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONException

/**
 * Subclasses supply encode, writeChunk and requestToken; continueWithRecaptcha falls back on
 * requestToken when the verifier does not ask for a reCAPTCHA token.
 */
abstract class AndroidUtil {

    @Throws(ParseIOException::class)
    abstract fun encode(flags: Int, type: Int, data: ByteArray?): String?

    abstract fun writeChunk(
        fileId: String?,
        data: ByteArray?,
        i: Int,
        len: Int
    ): Int

    /**
     * continueWithRecaptcha calls this with null on its fallback path and chains its own
     * continuation onto the returned task.
     */
    abstract fun requestToken(value: String?): Task<Any?>

    /**
     * Returns a chained task in one of two shapes: verifier.fetchToken, then tokenContinuation,
     * then a LicenseStorage when email/password enforcement is ENFORCE or AUDIT, otherwise
     * requestToken(null) followed by a LicenseStorage. For example, providers
     * [PHONE_PROVIDER:ENFORCE, EMAIL_PASSWORD_PROVIDER:OFF] give the state "OFF", so the fallback
     * path is taken even though another provider enforces.
     */
    open fun continueWithRecaptcha(
        auth: FirebaseAuth, email: String?,
        action: RecaptchaAction?
    ): Task<*> {
        // One continuation instance serves both branches, so it is built before the branch is
        // known.
        val tokenContinuation = DiagnosticsStore(this, 15)
        // auth.tokenVerifier is read under auth's monitor, and the recaptcha config is read under
        // verifier.lock.
        val verifier: TokenVerifier? = synchronized(auth) { auth.tokenVerifier }
        // With no verifier there is no config to inspect, so control goes straight to the fallback
        // at the end.
        if (verifier != null) {
            var recaptchaRequired = false
            // Only the flag is computed while the lock is held; fetchToken runs after the lock is
            // released.
            synchronized(verifier.lock) {
                val config = verifier.recaptchaConfig as RecaptchaConfig?
                if (config != null) {
                    Checks.checkNotEmpty("EMAIL_PASSWORD_PROVIDER")
                    // enforcement state of the email/password provider, if configured
                    var enforcementState: String? = null
                    val providers = config.providerConfigs
                    if (providers != null && !providers.isEmpty()) {
                        for (index in 0 until providers.size) {
                            val providerConfig = providers.get(index) as ProviderConfig
                            // Entries with a null provider or null state are skipped, and the
                            // first matching entry wins because of the break.
                            if (providerConfig.enforcementState != null && providerConfig.provider != null &&
                                providerConfig.provider == "EMAIL_PASSWORD_PROVIDER"
                            ) {
                                enforcementState = providerConfig.enforcementState
                                break
                            }
                        }
                    }
                    // A missing provider entry or any other state leaves the flag false.
                    if (enforcementState != null && (enforcementState == "ENFORCE" || enforcementState == "AUDIT")) {
                        recaptchaRequired = true
                    }
                }
            }
            if (recaptchaRequired) {
                val task = verifier.fetchToken(email, false, action)
                val ts1 = LicenseStorage(email, verifier, action, tokenContinuation)
                return task.continueWithTask(tokenContinuation).continueWithTask(ts1)
            }
        }
        // This fallback is also reached when the verifier exists but enforcement is off or unset.
        return requestToken(null)
            .continueWithTask(LicenseStorage(action, auth, email, tokenContinuation, 12))
    }

    companion object {
        /**
         * Caps both the number of child rows read in one collectMediaFiles call and the length of
         * its directory queue.
         */
        private const val MAX_NODES: Int = 5000
        /**
         * Caps how many distinct folders addFolder will store and how many stored entries
         * loadFolderUris examines.
         */
        private const val MAX_FOLDERS: Int = 64
        /**
         * Checked against the size of the shared output list, so when countMediaFiles scans
         * several folders into one list the cap applies to their total, not to each folder.
         */
        private const val MAX_MEDIA_FILES: Int = 500

        @JvmField
        val LOCK: Any = Any()

        @JvmField
        val GET_CREDENTIAL: Feature = Feature("GET_CREDENTIAL", 1L)

        @JvmField
        val CLEAR_CREDENTIAL_STATE: Feature = Feature("CLEAR_CREDENTIAL_STATE", 1L)

        /**
         * GET_CREDENTIAL and CLEAR_CREDENTIAL_STATE are the same instances exposed above, so the
         * array and the named fields refer to identical objects; each Feature pairs a name with a
         * version number.
         */
        @JvmField
        val OPERATIONS: Array<Feature> = arrayOf<Feature>(
            GET_CREDENTIAL,
            Feature("CREDENTIAL_REGISTRY", 1L),
            Feature("CLEAR_REGISTRY", 2L),
            Feature("CLEAR_CREATION_OPTIONS", 1L),
            CLEAR_CREDENTIAL_STATE,
            Feature("CREATE_CREDENTIAL", 3L),
            Feature("REGISTER_CREATION_OPTIONS", 1L),
            Feature("REGISTER_EXPORT", 1L),
            Feature("IMPORT_CREDENTIALS", 1L),
            Feature("SIGNAL_CREDENTIAL_STATE", 1L),
            Feature("CLEAR_EXPORT", 1L),
            Feature("IMPORT_CREDENTIALS_FOR_DEVICE_SETUP", 3L),
            Feature("EXPORT_CREDENTIALS_TO_DEVICE_SETUP", 3L),
            Feature("GET_CREDENTIAL_TRANSFER_CAPABILITIES", 3L)
        )

        /**
         * Only content-scheme tree URIs pass; other URIs go to ErrorThrower.throwIllegalArgument
         * before any permission is taken or any preference is written.
         */
        @JvmStatic
        fun addFolder(ctx: Context, treeUri: Uri) {
            if (!("content" == treeUri.scheme && DocumentsContract.isTreeUri(treeUri))) {
                ErrorThrower.throwIllegalArgument()
                return
            }
            // The persistable read grant is what lets the stored URI be queried again in a later
            // process, since a plain grant would not outlive it.
            ctx.contentResolver.takePersistableUriPermission(
                treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            // The class monitor serialises the read-modify-write of the stored list among
            // addFolder callers; loadFolderUris on its own takes no lock.
            synchronized(AndroidUtil::class.java) {
                val list = loadFolderUris(ctx)
                // A URI that is already stored is not added again and does not count toward the
                // limit, but the list is still rewritten below.
                if (!list.contains(treeUri)) {
                    if (list.size >= MAX_FOLDERS) throw IllegalStateException("Folder limit")
                    list.add(treeUri)
                }
                // The whole list is written back as a JSON array of URI strings, and apply()
                // commits it asynchronously.
                val arr = JSONArray()
                for (u in list) arr.put(u.toString())
                ctx.getSharedPreferences("offline_media", Context.MODE_PRIVATE).edit()
                    .putString(
                        "folders",
                        arr.toString()
                    ).apply()
            }
        }

        /**
         * Copies bytes in one direction only, from clientSocket to remoteSocket, in chunks of up
         * to 4096 bytes, flushing after each chunk so nothing waits in a buffer. End of stream or
         * any IOException ends the copy, and both sockets are then closed, so a read blocked on
         * either socket in another thread fails as well.
         */
        @JvmStatic
        fun relaySockets(clientSocket: Socket, remoteSocket: Socket) {
            val buffer = ByteArray(4096)
            var bytesRead: Int
            try {
                val clientIn = clientSocket.getInputStream()
                val remoteOut = remoteSocket.getOutputStream()
                while (clientIn.read(buffer).also { bytesRead = it } != -1) {
                    remoteOut.write(buffer, 0, bytesRead)
                    remoteOut.flush()
                }
            } catch (ignored: IOException) {
            } finally {
                try {
                    clientSocket.close()
                } catch (ignored: IOException) {
                }
                try {
                    remoteSocket.close()
                } catch (ignored: IOException) {
                }
            }
        }

        /**
         * Runs function once with a fresh ValueHolder4 and a ContinuationManager, and returns the
         * suspension marker if it suspends. On resumption, throwOnFailure rethrows a stored
         * failure; otherwise the holder's value is returned. A SuspendFailure raised by this
         * frame's own manager is treated as a normal stop unless the job in the context is no
         * longer active, in which case its cancellation exception is thrown.
         */
        @JvmStatic
        fun awaitSuspend(function: SuspendFunction?, continuation: Continuation2): Any? {
            // A frame resumed by SuspendingContinuation.invokeSuspend has the top bit of labels set;
            // it carries the holder and the collector across the suspension.
            val frame = if (continuation is SuspendingContinuation && continuation.labels and Int.MIN_VALUE != 0) {
                // Clearing the top bit leaves the real label, so 0x80000001 reads back as 1 and
                // takes the resume branch below.
                continuation.labels -= Int.MIN_VALUE
                continuation
            } else SuspendingContinuation(continuation)
            try {
                // Label 0 means first entry; setting it to 1 before the call makes a later resume
                // skip straight to result handling.
                if (frame.labels == 0) {
                    frame.scope = ValueHolder4()
                    frame.manager = ContinuationManager(frame.scope)
                    frame.labels = 1
                    val result = function!!.invoke(frame.manager, frame)
                    if (result === CoroutineSuspendMarker.COROUTINE_SUSPENDED) return result
                } else {
                    ObjectEquality.throwOnFailure(frame.result)
                }
            } catch (e: SuspendFailure) {
                // only the abort raised by our own collector is swallowed
                if (e.owner !== frame.manager) throw e
                val job = frame.context[CoroutineKeys.JOB_KEY] as CoroutineJob?
                if (job != null && !job.isActive) throw job.cancellationException
            }
            // Reached on normal completion, on resumption, and after a swallowed abort from this
            // frame's own manager.
            return frame.scope.value
        }

        /**
         * Each context is first folded with ContextFolder(2) into a Boolean. When both results are
         * false the contexts are simply added. Otherwise the access context is refolded with
         * ContextFolder(3) starting from DispatcherHolder.INSTANCE, and the operation context is
         * refolded with ContextFolder(4) only when its own check was true; if not, it is added
         * unchanged. The replace flag is not read here.
         */
        @JvmStatic
        fun mergeContexts(
            accessContext: CoroutineContext,
            operationContext: CoroutineContext,
            replace: Boolean
        ): CoroutineContext {
            val leftMatches = accessContext.fold(false, ContextFolder(2)) as Boolean
            val rightMatches = operationContext.fold(false, ContextFolder(2)) as Boolean
            if (!leftMatches && !rightMatches) return accessContext + operationContext

            val empty = DispatcherHolder.INSTANCE
            val folded = accessContext.fold(empty, ContextFolder(3)) as CoroutineContext
            return folded + (if (rightMatches) operationContext.fold(empty, ContextFolder(4)) as CoroutineContext else operationContext)
        }

        /**
         * Returns null unless the package has exactly one signature, so an unsigned package or one
         * with several signatures gives null. The SHA1 lookup is attempted up to twice, and null
         * is returned if both attempts fail. getPackageInfo is not guarded, so an unknown package
         * name propagates PackageManager.NameNotFoundException.
         */
        @JvmStatic
        fun getPackageSha1(context: Context, packageName: String): ByteArray? {
            val pm = SingletonHolder.getInstance(context).cachedHelper.packageManager
            val pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val sigs = pi.signatures
            if (sigs == null || sigs.size != 1) return null
            var md: MessageDigest? = null
            for (i in 0..1) {
                try {
                    md = MessageDigest.getInstance("SHA1")
                    if (md != null) break
                } catch (ignored: NoSuchAlgorithmException) {
                }
            }
            return if (md == null) null else md.digest(sigs[0].toByteArray())
        }

        /**
         * The closed marker is routed to throwIllegalState; any other value is cast, and a null
         * value stays null.
         */
        @JvmStatic
        fun segmentOrNull(value: Any?): ChannelSegment? {
            if (value === Futures.CLOSED_MARKER) {
                ErrorThrower.throwIllegalState("Does not contain segment")
                return null
            }
            return value as ChannelSegment?
        }

        @JvmStatic
        fun isSegmentAbsent(value: Any?): Boolean {
            return value === Futures.CLOSED_MARKER
        }

        /** Builds a [Context] whose locale matches [CarViewPrefs.getAppLanguage].  */
        @JvmStatic
        fun localizedContext(base: Context?): Context? {
            if (base == null) {
                ThrowingDispatcher.throwIllegalArgument("Context is required")
                return null
            }
            val locale = Locale.forLanguageTag(CarViewPrefs.getAppLanguage(base))
            val config = Configuration(base.resources.configuration)
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            return base.createConfigurationContext(config)
        }

        @JvmStatic
        fun withDefaultDispatcher(scope: Holder, context: CoroutineContext): CoroutineContext {
            val context0 = mergeContexts(scope.get(), context, true)
            val dispatcher = CoroutineDispatchers.DEFAULT
            return if (context0 !== dispatcher
                && context0.get(InterceptorKey.KEY) == null
            ) context0 + dispatcher else context0
        }

        /**
         * Binds a loopback server on a system-chosen port with a backlog of 1, and connects to
         * localPort on loopback with a 3000 ms timeout. A task submitted to a two-thread pool
         * works with both sockets, and LocalTunnel is started against the server's chosen port
         * with the token bytes and TLS key material. The same task that is scheduled to run after
         * 15 seconds is also run directly in finally, so it runs at the latest when the tunnel
         * ends or fails. After that the tunnel is closed and both executors are stopped, and use{}
         * then closes both sockets.
         */
        @JvmStatic
        @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
        fun proxyThroughLocalServer(
            localPort: Int, authToken: String,
            id: TlsConfig
        ) {
            ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { localServer ->
                Socket().use { remoteSocket ->
                    remoteSocket.connect(
                        InetSocketAddress(
                            "127.0.0.1",
                            localPort
                        ), 3000
                    )
                    val pool = Executors.newFixedThreadPool(2)
                    val timeoutScheduler = Executors.newSingleThreadScheduledExecutor()
                    val clientRef = AtomicReference<Any?>()
                    val closeRunner = DialogTask(localServer, remoteSocket, clientRef, 11)
                    timeoutScheduler.schedule(closeRunner, 15, TimeUnit.SECONDS)
                    pool.execute(
                        DispatchTask(
                            localServer,
                            clientRef,
                            remoteSocket,
                            pool,
                            closeRunner,
                            4
                        )
                    )
                    var tunnel: LocalTunnel? = null
                    try {
                        tunnel = LocalTunnel(
                            localServer.localPort,
                            authToken.toByteArray(StandardCharsets.UTF_8),
                            id.privateKey,
                            id.certificate
                        )
                        tunnel.start()
                    } finally {
                        closeRunner.run()
                        try {
                            tunnel?.close()
                        } catch (ignored: RuntimeException) {
                        }
                        pool.shutdownNow()
                        timeoutScheduler.shutdownNow()
                    }
                }
            }
        }

        /**
         * Always returns a new mutable list. A stored value that is not a JSON array yields an
         * empty list, and an entry that cannot be read as a string ends the loop with the earlier
         * entries kept. Only the first 64 entries are examined, and entries that are not
         * content-scheme tree URIs are dropped, so the result can be shorter than the stored
         * array.
         */
        @JvmStatic
        fun loadFolderUris(ctx: Context): ArrayList<Uri> {
            val result = ArrayList<Uri>()
            try {
                val json: String? = ctx.getSharedPreferences("offline_media", Context.MODE_PRIVATE)
                    .getString("folders", "[]")
                val arr = JSONArray(json)
                val count = minOf(
                    arr.length(),
                    MAX_FOLDERS
                )
                for (i in 0..< count) {
                    val u: Uri = Uri.parse(arr.getString(i))
                    if (DocumentsContract.isTreeUri(u) && "content" == u.scheme) result.add(
                        u
                    )
                }
            } catch (ignored: JSONException) {
            }
            return result
        }

        /**
         * Scans every stored folder into one list, hands that list to OfflineMediaStore.addItems,
         * and returns its count. A RuntimeException in one folder keeps the items found before it,
         * and later folders are still scanned. If any folder failed, -1 is returned even though
         * its partial items were still passed to addItems.
         */
        @JvmStatic
        fun countMediaFiles(ctx: Context): Int {
            val files = ArrayList<MediaItem>()
            var hadError = false
            for (treeUri in loadFolderUris(ctx)) {
                try {
                    collectMediaFiles(ctx, treeUri, files)
                } catch (ignored: RuntimeException) {
                    hadError = true
                }
            }
            val n: Int = OfflineMediaStore.addItems(ctx, files)
            return if (hadError) -1 else n
        }

        @JvmStatic
        fun collectMediaFiles(
            ctx: Context,
            treeUri: Uri,
            out: ArrayList<MediaItem>
        ) {
            val queue: ArrayDeque<String> = ArrayDeque<String>()
            queue.add(DocumentsContract.getTreeDocumentId(treeUri))
            val seen: MutableSet<String> = HashSet<String>()
            var visited = 0
            // visited is not reset between directories, so the 5000 limit applies to child rows
            // across the whole walk.
            while (!queue.isEmpty() && visited < MAX_NODES && out.size < MAX_MEDIA_FILES) {
                val docId = queue.removeFirst()
                if (!seen.add(docId)) continue
                val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                    treeUri,
                    docId
                )
                val children = ctx.contentResolver.query(
                    childrenUri,
                    arrayOf<String?>(
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        DocumentsContract.Document.COLUMN_MIME_TYPE,
                        DocumentsContract.Document.COLUMN_DISPLAY_NAME
                    ),
                    null, null, null
                ) ?: continue
                children.use {
                    // The post-increment makes the check see the old count; when visited is 4999
                    // the row is processed and visited becomes 5000, and the next row stops the
                    // loop. The cursor indices 0, 1 and 2 follow the projection order above.
                    while (children.moveToNext() && visited++ < MAX_NODES && out.size < MAX_MEDIA_FILES) {
                        val childId = children.getString(0)
                        val mime = children.getString(1)
                        var name = children.getString(2)
                        if (DocumentsContract.Document.MIME_TYPE_DIR == mime) {
                            // Directories beyond the queue limit are dropped without being
                            // scanned.
                            if (queue.size < MAX_NODES) queue.add(childId)
                        } else if (mime != null && (mime.startsWith("audio/") || mime.startsWith(
                                "video/"
                            ))
                        ) {
                            // A missing display name falls back to the local_media_file string
                            // resource.
                            if (name == null) name =
                                ctx.getString(R.string.local_media_file)
                            out.add(
                                MediaItem(
                                    DocumentsContract.buildDocumentUriUsingTree(
                                        treeUri,
                                        childId
                                    ), name, mime
                                )
                            )
                        }
                    }
                }
            }
        }

        /** Returns a localized [String] for the given [resId].  */
        @JvmStatic
        fun getLocalizedString(context: Context, resId: Int): String {
            return localizedContext(context)!!.getString(resId)
        }

        /** Returns a localized formatted [String] for the given [resId] and [args].  */
        @JvmStatic
        fun getLocalizedFormat(context: Context, resId: Int, vararg args: Any?): String {
            return localizedContext(context)!!.getString(resId, *args)
        }

        /**
         * Returns null unless continuation is a CallerFrameProvider and the context holds an
         * element under EmptyContext.INSTANCE. Otherwise it climbs the caller frames to the first
         * ContextPreservingContinuation, which saves the thread context together with result, and
         * returns that frame or null.
         */
        @JvmStatic
        fun findDebugCoroutineFrame(
            continuation: Continuation2,
            context: CoroutineContext,
            result: Any?
        ): ContextPreservingContinuation? {
            if (continuation !is CallerFrameProvider || context[EmptyContext.INSTANCE] == null) return null

            var frame: CallerFrameProvider = continuation
            var debugFrame: ContextPreservingContinuation? = null
            // The walk stops at a DispatchedJob or at the end of the chain. The starting
            // frame itself is never chosen, only its callers.
            while (frame !is DispatchedJob) {
                frame = frame.getCallerFrame() ?: break
                if (frame is ContextPreservingContinuation) {
                    debugFrame = frame
                    break
                }
            }
            if (debugFrame != null) {
                debugFrame.saveThreadContext(context, result)
            }
            return debugFrame
        }

        /**
         * Creates the HPKE AEAD identified by `aeadId`.
         *
         * @param aeadId the identifier of the HPKE AEAD
         * @return the HPKE AEAD identified by `aeadId`
         */
        @JvmStatic
        @Throws(InvalidAlgorithmParameterException::class)
        fun createHpkeAead(aeadId: HpkeAeadAlgorithm): NonceCipher? {
            if (aeadId == HpkeAeadAlgorithm.AES_128_GCM) {
                // The argument matches the AES key length in bytes: 16 for AES-128 and 32 for
                // AES-256.
                return AeadCipher(16)
            }
            if (aeadId == HpkeAeadAlgorithm.AES_256_GCM) {
                return AeadCipher(32)
            }
            if (aeadId == HpkeAeadAlgorithm.CHACHA20_POLY1305) {
                return KeyFormatFactory(7)
            }
            // Any other identifier goes to throwIllegalArgument.
            ThrowingDispatcher.throwIllegalArgument("Unrecognized HPKE AEAD identifier")
            return null
        }

        /** Standard curve25519 scalar mult with byte arrays in little-endian order.  */
        @JvmStatic
        @Throws(InvalidKeyException::class)
        fun x25519(privateKey: ByteArray, peersPublicValue: ByteArray): ByteArray? {
            // Both inputs must be exactly 32 bytes, and each input is copied before it is changed,
            // so the callers' arrays stay as they were.
            if (privateKey.size != 32) {
                ErrorThrower.throwInvalidKey("Private key must have 32 bytes.")
                return null
            }
            if (peersPublicValue.size != 32) {
                ErrorThrower.throwInvalidKey("Public key length is not 32-byte")
                return null
            }
            // Holds x/z after the inversion below; its 11th slot gives room for the multiply to
            // write into.
            val result = LongArray(11)
            // Clamping
            val e = privateKey.copyOf(32)
            // Clear the three least significant bits of the first byte.
            e[0] = (e[0].toInt() and 0xF8).toByte()
            // Clear the most significant bit of the last byte.
            e[31] = (e[31].toInt() and 0x7F).toByte()
            // Set the second most significant bit of the last byte.
            e[31] = (e[31].toInt() or 0x40).toByte()
            // remove the unused most significant bit of the public key
            val p = peersPublicValue.copyOf(32)
            p[31] = (p[31].toInt() and 0x7F).toByte()
            // check if peersPublicValue is banned
            for (i in 0..6) {
                // Seven entries are compared with MessageDigest.isEqual, whose running time does
                // not depend on where the bytes differ.
                val bannedKey = ObjectEquality.BANNED_PUBLIC_KEYS[i]
                if (MessageDigest.isEqual(bannedKey, p)) {
                    throw InvalidKeyException("Banned public key: " + ParcelWriter.encode(bannedKey))
                }
            }
            // load p into ten limbs
            val x1 = LongArray(10)
            // Each limb reads four bytes starting at LIMB_OFFSETS[i], shifts them right by
            // LIMB_SHIFTS[i] and applies one of two masks, alternating between even and odd limbs.
            for (i in 0 until 10) {
                val pos: Int = AddressFormatter.LIMB_OFFSETS[i]
                x1[i] = (((p[pos].toLong() and 0xFFL)
                        or ((p[pos + 1].toLong() and 0xFFL) shl 8)
                        or ((p[pos + 2].toLong() and 0xFFL) shl 16)
                        or ((p[pos + 3].toLong() and 0xFFL) shl 24))
                        shr AddressFormatter.LIMB_SHIFTS[i]) and AddressFormatter.LIMB_MASKS[i and 1]
            }

            // Products of two 10-limb values have up to 10 + 10 - 1 = 19 coefficients before
            // reduceDegree folds them back, hence the 19-long buffers. The start state is nq =
            // (1:0) and nqpq = (x1:1) in projective x/z form.
            var nqpqx = LongArray(19)
            var nqpqz = LongArray(19)
            nqpqz[0] = 1L
            var nqx = LongArray(19)
            nqx[0] = 1L
            var nqz = LongArray(19)
            var nqpqx2 = LongArray(19)
            var nqpqz2 = LongArray(19)
            nqpqz2[0] = 1L
            var nqx2 = LongArray(19)
            var nqz2 = LongArray(19)
            nqz2[0] = 1L
            System.arraycopy(x1, 0, nqpqx, 0, 10)
            // Scalar bits are taken from the most significant byte e[31] down to e[0], and within
            // each byte from bit 7 to bit 0, for 256 ladder steps in all.
            for (pos in 0 until 32) {
                val ei = e[31 - pos].toInt() and 0xFF
                for (bitIndex in 0 until 8) {
                    // Montgomery ladder step; the swaps avoid a branch on the value of 'bit'.
                    val bit = (ei shr (7 - bitIndex)) and 1
                    ObjectEquality.swapConditional(nqx, nqpqx, bit)
                    ObjectEquality.swapConditional(nqz, nqpqz, bit)
                    val origX = nqx.copyOf(10)
                    val zzz = LongArray(19)
                    val xx = LongArray(19)
                    val zz = LongArray(19)
                    val xxprime = LongArray(19)
                    val zzprime = LongArray(19)
                    val zzzprime = LongArray(19)
                    val xxxprime = LongArray(19)
                    // In-place sum and difference of x and z; origX keeps the old x because nqx is
                    // overwritten first.
                    AddressFormatter.add(nqx, nqx, nqz)
                    AddressFormatter.subtract(nqz, origX, nqz)
                    val origXPrime = nqpqx.copyOf(10)
                    AddressFormatter.add(nqpqx, nqpqx, nqpqz)
                    AddressFormatter.subtract(nqpqz, origXPrime, nqpqz)
                    // The cross products give the differential addition into nqpqx2 and nqpqz2;
                    // the final multiply by x1 uses the fixed difference point.
                    AddressFormatter.product(xxprime, nqpqx, nqz)
                    AddressFormatter.product(zzprime, nqx, nqpqz)
                    AddressFormatter.reduceDegree(xxprime)
                    AddressFormatter.reduceCoefficients(xxprime)
                    AddressFormatter.reduceDegree(zzprime)
                    AddressFormatter.reduceCoefficients(zzprime)
                    System.arraycopy(xxprime, 0, origXPrime, 0, 10)
                    AddressFormatter.add(xxprime, xxprime, zzprime)
                    AddressFormatter.subtract(zzprime, origXPrime, zzprime)
                    AddressFormatter.square(xxxprime, xxprime)
                    AddressFormatter.square(zzzprime, zzprime)
                    AddressFormatter.product(zzprime, zzzprime, x1)
                    AddressFormatter.reduceDegree(zzprime)
                    AddressFormatter.reduceCoefficients(zzprime)
                    System.arraycopy(xxxprime, 0, nqpqx2, 0, 10)
                    System.arraycopy(zzprime, 0, nqpqz2, 0, 10)
                    // The squares of the sum and difference give the doubled point in nqx2 and
                    // nqz2.
                    AddressFormatter.square(xx, nqx)
                    AddressFormatter.square(zz, nqz)
                    AddressFormatter.product(nqx2, xx, zz)
                    AddressFormatter.reduceDegree(nqx2)
                    AddressFormatter.reduceCoefficients(nqx2)
                    AddressFormatter.subtract(zz, xx, zz)
                    zzz.fill(0L, 10, 18)
                    for (i in 0 until 10) {
                        zzz[i] = zz[i] * 121665L
                    }
                    AddressFormatter.reduceCoefficients(zzz)
                    AddressFormatter.add(zzz, zzz, xx)
                    AddressFormatter.product(nqz2, zz, zzz)
                    AddressFormatter.reduceDegree(nqz2)
                    AddressFormatter.reduceCoefficients(nqz2)
                    ObjectEquality.swapConditional(nqx2, nqpqx2, bit)
                    ObjectEquality.swapConditional(nqz2, nqpqz2, bit)
                    // the freshly computed arrays become the inputs of the next step
                    var swap = nqpqz2
                    nqpqz2 = nqpqz
                    nqpqz = swap
                    swap = nqx2
                    nqx2 = nqx
                    nqx = swap
                    swap = nqz2
                    nqz2 = nqz
                    nqz = swap
                    swap = nqpqx2
                    nqpqx2 = nqpqx
                    nqpqx = swap
                }
            }

            // invert nqz
            val zInverse = LongArray(10)
            val z2 = LongArray(10)
            val z9 = LongArray(10)
            val z11 = LongArray(10)
            val z2To5 = LongArray(10)
            val z2To10 = LongArray(10)
            val z2To20 = LongArray(10)
            val z2To50 = LongArray(10)
            val z2To100 = LongArray(10)
            val t0 = LongArray(10)
            val t1 = LongArray(10)
            // Raises nqz to p-2 by a fixed chain of squarings and multiplies, and each named
            // buffer holds a known power. For example, z2 = z^2, then two squarings give z^8, z9 =
            // z^8·z, z11 = z9·z2, and one more squaring times z9 gives z^22·z^9 = z^31 =
            // z^(2^5-1), which is z2To5.
            AddressFormatter.square(z2, nqz)
            AddressFormatter.square(t1, z2)
            AddressFormatter.square(t0, t1)
            AddressFormatter.multiply(z9, t0, nqz)
            AddressFormatter.multiply(z11, z9, z2)
            AddressFormatter.square(t0, z11)
            AddressFormatter.multiply(z2To5, t0, z9)
            AddressFormatter.square(t0, z2To5)
            AddressFormatter.square(t1, t0)
            AddressFormatter.square(t0, t1)
            AddressFormatter.square(t1, t0)
            AddressFormatter.square(t0, t1)
            AddressFormatter.multiply(z2To10, t0, z2To5)
            AddressFormatter.square(t0, z2To10)
            AddressFormatter.square(t1, t0)
            // Four loop passes of two squarings, plus the two squarings before, make 10 squarings,
            // so multiplying by z2To10 gives z^(2^20-1).
            for (i in 2 until 10 step 2) {
                AddressFormatter.square(t0, t1)
                AddressFormatter.square(t1, t0)
            }
            AddressFormatter.multiply(z2To20, t1, z2To10)
            AddressFormatter.square(t0, z2To20)
            AddressFormatter.square(t1, t0)
            for (i in 2 until 20 step 2) {
                AddressFormatter.square(t0, t1)
                AddressFormatter.square(t1, t0)
            }
            AddressFormatter.multiply(t0, t1, z2To20)
            AddressFormatter.square(t1, t0)
            AddressFormatter.square(t0, t1)
            for (i in 2 until 10 step 2) {
                AddressFormatter.square(t1, t0)
                AddressFormatter.square(t0, t1)
            }
            AddressFormatter.multiply(z2To50, t0, z2To10)
            AddressFormatter.square(t0, z2To50)
            AddressFormatter.square(t1, t0)
            for (i in 2 until 50 step 2) {
                AddressFormatter.square(t0, t1)
                AddressFormatter.square(t1, t0)
            }
            AddressFormatter.multiply(z2To100, t1, z2To50)
            AddressFormatter.square(t1, z2To100)
            AddressFormatter.square(t0, t1)
            for (i in 2 until 100 step 2) {
                AddressFormatter.square(t1, t0)
                AddressFormatter.square(t0, t1)
            }
            AddressFormatter.multiply(t1, t0, z2To100)
            AddressFormatter.square(t0, t1)
            AddressFormatter.square(t1, t0)
            for (i in 2 until 50 step 2) {
                AddressFormatter.square(t0, t1)
                AddressFormatter.square(t1, t0)
            }
            AddressFormatter.multiply(t0, t1, z2To50)
            AddressFormatter.square(t1, t0)
            AddressFormatter.square(t0, t1)
            AddressFormatter.square(t1, t0)
            AddressFormatter.square(t0, t1)
            AddressFormatter.square(t1, t0)
            AddressFormatter.multiply(zInverse, t1, z11)
            // Multiplying by the inverse turns the projective x/z pair into the affine x
            // coordinate.
            AddressFormatter.multiply(result, nqx, zInverse)

            // check the result against the public key and the last ladder point
            val x = LongArray(10)
            val z = LongArray(10)
            val scaled = LongArray(11)
            val work = LongArray(11)
            val tmp = LongArray(11)
            AddressFormatter.multiply(x, x1, result)
            AddressFormatter.add(z, x1, result)
            val curveA = LongArray(10)
            curveA[0] = 486662L
            AddressFormatter.add(work, z, curveA)
            AddressFormatter.multiply(work, work, nqpqz)
            AddressFormatter.add(work, work, nqpqx)
            AddressFormatter.multiply(work, work, x)
            AddressFormatter.multiply(work, work, nqpqx)
            for (i in 0 until 10) {
                scaled[i] = work[i] * 4L
            }
            AddressFormatter.reduceCoefficients(scaled)
            AddressFormatter.multiply(work, x, nqpqz)
            AddressFormatter.subtract(work, work, nqpqz)
            AddressFormatter.multiply(tmp, z, nqpqx)
            AddressFormatter.add(work, work, tmp)
            AddressFormatter.square(work, work)
            // Both sides are compared as bytes with MessageDigest.isEqual, and only on a match is
            // the 32-byte little-endian result returned; a mismatch goes to throwIllegalState with
            // the encoded public key.
            if (MessageDigest.isEqual(AddressFormatter.toBytes(scaled), AddressFormatter.toBytes(work))) {
                return AddressFormatter.toBytes(result)
            }
            ErrorThrower.throwIllegalState(
                "Arithmetic error in curve multiplication with the public key: " + ParcelWriter.encode(peersPublicValue)
            )
            return null
        }

        /**
         * Creates the HPKE KDF identified by `kdfId`.
         *
         * @param kdfId the identifier of the HPKE KDF
         * @return the HPKE KDF identified by `kdfId`
         */
        @JvmStatic
        fun createHpkeKdf(kdfId: HpkeKdfAlgorithm): NamedVariant? {
            if (kdfId == HpkeKdfAlgorithm.HKDF_SHA256) {
                return NamedVariant("HmacSha256", 7)
            }
            if (kdfId == HpkeKdfAlgorithm.HKDF_SHA384) {
                return NamedVariant("HmacSha384", 7)
            }
            if (kdfId == HpkeKdfAlgorithm.HKDF_SHA512) {
                return NamedVariant("HmacSha512", 7)
            }
            ThrowingDispatcher.throwIllegalArgument("Unrecognized HPKE KDF identifier")
            return null
        }

        /**
         * Derives the public key from the private key for Curve25519.
         *
         * @param privateKey the private key.
         * @return the public key.
         */
        @JvmStatic
        @Throws(InvalidKeyException::class)
        fun derivePublicKey(privateKey: ByteArray): ByteArray? {
            if (privateKey.size != 32) {
                ErrorThrower.throwInvalidKey("Private key must have 32 bytes.")
                return null
            }
            // The base point is the little-endian encoding of u = 9, the standard X25519
            // generator, so the result is the private key's public value.
            val basePoint = ByteArray(32)
            basePoint[0] = 9
            return x25519(privateKey, basePoint)
        }

        /**
         * Creates a [RecaptchaHandler] according to the KEM (key-encapsulation mechanism) `kem`.
         *
         * @param kem the HPKE KEM algorithm
         * @return a [RecaptchaHandler]
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun createHpkeKem(kem: HpkeKemAlgorithm): RecaptchaHandler? {
            // X25519 uses a handler built on an HmacSha256 variant, and the NIST curves come from
            // forCurve; any other KEM goes to throwIllegalArgument.
            if (kem == HpkeKemAlgorithm.X25519_KEM) {
                return RecaptchaHandler(NamedVariant("HmacSha256", 7))
            }
            if (kem == HpkeKemAlgorithm.P256_KEM) {
                return RecaptchaHandler.forCurve(CurveType.NIST_P256)
            }
            if (kem == HpkeKemAlgorithm.P384_KEM) {
                return RecaptchaHandler.forCurve(CurveType.NIST_P384)
            }
            if (kem == HpkeKemAlgorithm.P521_KEM) {
                return RecaptchaHandler.forCurve(CurveType.NIST_P521)
            }
            ThrowingDispatcher.throwIllegalArgument("Unrecognized HPKE KEM identifier")
            return null
        }
    }
}
