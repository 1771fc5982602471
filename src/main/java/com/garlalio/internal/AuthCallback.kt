/*
 * Bundles many unrelated callback roles in one object: each constructor fixes an integer variant
 * and stores the object that role works on in target, and each interface method casts target to
 * the type its role needs. The roles include X25519 key agreement through a JCA provider, Play
 * services binder calls that write a request parcel and transact, Firebase auth callbacks that
 * record responses on an AuthOperation and then complete or fail it, QR matrix decoding with
 * Reed-Solomon correction, and coroutine flow collection. It also handles media connection events
 * for MainActivity and the Bluetooth, storage and protobuf-style writing helpers. A method only
 * works on an instance built by the constructor for its role; any other target type makes its cast
 * throw ClassCastException. getInstance keeps one shared instance, built from the application
 * context.
 */
package com.garlalio.internal

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.garlalio.youtube.MainActivity
import com.google.android.gms.auth.api.signin.internal.Storage
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.GmsClient
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.identitycredentials.GetCredentialRequest
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.BitSource
import com.google.zxing.common.reedsolomon.GenericGF
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder
import com.google.zxing.common.reedsolomon.ReedSolomonException
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.KeyAgreement
import org.json.JSONException

/**
 * Multi-purpose callback; [variant] selects the role and [target] holds the object it works on.
 */
class AuthCallback : KeyDeriver, RemoteCall<Any?, Any?>, ActivityResultCallback<Any?>, Callback3, DataStore, DataFlow,
    ConnectionReportCallback, AuthResponseCallback, ResponseForwarder, Continuation<Any?, Any?>, SplitStrategy,
    TokenRefreshListener {

    /**
     * Fixed by the constructor. accept branches on it (14 against all other values), and the
     * (variant) and (context, variant) constructors use it to choose what goes into target.
     */
    @JvmField
    val variant: Int

    /**
     * The object the active role acts on, cast by each method to what it expects: a Provider in
     * deriveKey, an AuthOperation in the auth callbacks, a ReedSolomonDecoder in decodeMatrix, a
     * MainActivity in the media callbacks.
     */
    @JvmField
    var target: Any? = null

    constructor(value: Any?, variant: Int) {
        this.variant = variant
        this.target = value
    }

    /**
     * Stores a copy, so later writes by the caller to bytes do not show through target. The
     * variant is always 8.
     */
    constructor(bytes: ByteArray) {
        this.variant = 8
        val length = bytes.size
        val copy = ByteArray(length)
        this.target = copy
        System.arraycopy(bytes, 0, copy, 0, length)
    }

    /**
     * Only the request is kept. accept with variant 14 writes it into the binder parcel. The api
     * argument is not stored.
     */
    constructor(api: GoogleApi<*>, request: Parcelable) {
        this.variant = 14
        this.target = request
    }

    /**
     * Only the action is kept, for then to run once the Recaptcha client task succeeds. The handle
     * is just required to be non-null.
     */
    constructor(handle: RecaptchaHandler, action: RecaptchaAction) {
        this.variant = 21
        this.target = action
        Objects.requireNonNull(handle)
    }

    /**
     * Keeps the holder as target. The splitter is only checked for null and is not stored.
     */
    constructor(splitter: DetailInfo, holder: ResponseHolder) {
        this.variant = 16
        this.target = holder
        Objects.requireNonNull(splitter)
    }

    /**
     * Links both ways: the writer's wrapper becomes this callback, and writeMessage writes through
     * the writer held in target.
     */
    constructor(output: AbstractStreamWriter) {
        this.variant = 19
        this.target = output
        output.wrapper = this
    }

    constructor(client: BaseGmsClient<*>) {
        this.variant = 3
        Objects.requireNonNull(client)
        this.target = client
    }

    /**
     * The unmodifiable view blocks writes through target but still shows later changes made to the
     * list passed in, because it wraps that list rather than copying it.
     */
    constructor(list: ArrayList<*>) {
        this.variant = 18
        this.target = Collections.unmodifiableList(list)
    }

    /**
     * Variant 12 leaves target null, 18 stores a fresh mutable list, and any other value stores a
     * Reed-Solomon decoder over the QR code field, which decodeMatrix needs as target.
     */
    constructor(variant: Int) {
        this.variant = variant
        when (variant) {
            12 -> return
            18 -> {
                this.target = ArrayList<Any?>()
                return
            }
            else -> {
                this.target = ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256)
                return
            }
        }
    }

    /**
     * The block that collect invokes with the wrapped collector.
     */
    constructor(block: SuspendFunction) {
        this.variant = 11
        this.target = block
    }

    /**
     * Variant 4 keeps the context itself. Every other variant keeps the sign-in Storage for that
     * context, which clearPreferences later casts target to; getInstance uses variant 0.
     */
    constructor(context: Context, variant: Int) {
        this.variant = variant
        when (variant) {
            4 -> {
                this.target = context
            }
            else -> {
                val storage = Storage.getInstance(context)
                this.target = storage
                // The returned account is not kept; only the Storage ends up in target.
                storage.getSavedDefaultGoogleSignInAccount()
                // Reads the stored options of the default account; unreadable ones give null.
                storage.getSavedDefaultGoogleSignInOptions()
            }
        }
    }

    /**
     * Wraps each raw 32-byte X25519 key in its DER prefix so the KeyFactory can parse it, then
     * runs an XDH key agreement with the provider in target to get the shared secret. The target
     * must be a Provider, as createKeyPair sets with variant 1. If a key has the wrong length,
     * Errors.invalidKey is called, and if that returns, the result is null.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    override fun deriveKey(privateKey: ByteArray, publicKey: ByteArray): ByteArray? {
        val length = privateKey.size
        val provider = target as Provider
        val keyFactory = KeyFactory.getInstance("XDH", provider)
        // The length is checked before parsing, so a short or long key never reaches the
        // KeyFactory.
        if (length == 32) {
            // Example: 16 prefix bytes plus 32 key bytes give the 48-byte PKCS#8 encoding, the
            // same length createKeyPair checks.
            val key: PrivateKey = keyFactory.generatePrivate(PKCS8EncodedKeySpec(ObjectEquality.concat(privateKeyPrefix, privateKey)))
            if (publicKey.size == 32) {
                // Example: 12 prefix bytes plus 32 key bytes give a 44-byte X.509 encoding.
                val key1: PublicKey = keyFactory.generatePublic(X509EncodedKeySpec(ObjectEquality.concat(publicKeyPrefix, publicKey)))
                val agreement = KeyAgreement.getInstance("XDH", provider)
                agreement.init(key)
                // X25519 agreement has a single peer key, so the first phase is also the last and
                // lastPhase is true.
                agreement.doPhase(key1, true)
                return agreement.generateSecret()
            }
            Errors.invalidKey("Invalid X25519 public key")
            return null
        }
        Errors.invalidKey("Invalid X25519 private key")
        return null
    }

    /**
     * Called with the connected client and the task source. The callback binder is written first
     * so the remote side can complete the source. Variant 14 then sends the stored parcelable;
     * every other variant sends a GetCredentialRequest followed by a null options parcelable. Both
     * paths transact with code 1.
     */
    override fun accept(o: Any, o1: Any) {
        when (variant) {
            14 -> {
                val client = o as BaseGmsClient<*>
                val source = o1 as TaskCompletionSource<*>
                val callback = StatusCallbackStub(source, 0)
                val service = client.service as BaseProxy
                val request = target as Parcelable
                val parcel = service.obtainRequest()
                val loaded = ParcelConstants.FLAGS
                // The order of writes, callback binder then request, must match the order in which
                // the receiving side reads the parcel.
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, request)
                service.transact(1, parcel)
                return
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val source = o1 as TaskCompletionSource<PendingGetCredentialHandle>
                val request = target as GetCredentialRequest
                val client = o as BaseGmsClient<*>
                val callback = CredentialCallbackBinder(source, 1)
                val service = client.service
                // No call metadata: its class is newer than the Play services base on the class path.
                val options: Parcelable? = null
                val proxy = service as BaseProxy
                val parcel = Parcel.obtain()
                // The interface token goes first, because a Binder stub checks the token against
                // its descriptor before it reads any arguments.
                parcel.writeInterfaceToken("com.garlalio.internal.z10")
                val loaded = ParcelConstants.FLAGS
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, request)
                // The options slot is still written, as null, so the argument positions stay
                // fixed: token, callback, request, options.
                ParcelWriter.writeParcelable(parcel, options)
                proxy.transact(1, parcel)
                return
            }
        }
    }

    /**
     * Valid only when the operation expects response type 1. It stores the token, dispatches the
     * result and then requires that dispatchResult marked the operation completed; otherwise
     * checkState throws IllegalStateException.
     */
    override fun onTokenResponse(abstractSafeParcelable: TokenResponse) {
        val operation = this.target as AuthOperation
        val a = operation.responseType
        val sb = StringBuilder()
        sb.append("Unexpected response type: ")
        sb.append(a)
        // The message is built on every call, including calls where the check passes.
        Preconditions.checkState(a == 1, sb.toString())
        operation.tokenResponse = abstractSafeParcelable
        operation.dispatchResult()
        val status = operation.completed
        Preconditions.checkState(status, "no success or failure set on method implementation")
    }

    /**
     * Unlike the token callbacks, this one does not check the response type before storing the
     * response and dispatching.
     */
    override fun onConfirmationResponse(response: AbstractSafeParcelable) {
        val operation = this.target as AuthOperation
        operation.confirmationResponse = response
        operation.dispatchResult()
        Preconditions.checkState(operation.completed, "no success or failure set on method implementation")
    }

    /**
     * The transform is wrapped in a TransformCall before the call goes to the store held in
     * target.
     */
    override fun updateData(transform: SuspendFunction, continuation: Continuation2): Any? {
        return (target as DataStore).updateData(TransformCall(transform, null), continuation)
    }

    /**
     * The payload must be a TokenResponse, or the cast throws.
     */
    override fun onResult(payload: AbstractSafeParcelable) {
        (target as ResponseHolder).onTokenResponse(payload as TokenResponse)
    }

    /**
     * Takes the most recently added pending request (pollLast), so results are matched last in,
     * first out. It finds the module by the request's feature name and passes it the request code,
     * result code and data.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityResult
        val fragmentManager = target as FeatureBase
        // The request is removed even when no module with that name is found, so a result for a
        // missing module is dropped.
        val info = fragmentManager.pendingRequests.pollLast() as PendingRequest?
        if (info != null) {
            val who = info.featureName
            val requestCode = info.requestCode
            val fragment = fragmentManager.modules.findModule(who)
            if (fragment != null) {
                fragment.onActivityResult(requestCode, activityResult.resultCode, activityResult.data)
                return
            }
        }
    }

    /**
     * The media listener is released first. The activity's connection is dropped only if it is
     * this connection and it is no longer bound (a disconnected one stays bound and reconnects).
     */
    override fun onError(player: MediaServiceConnection, error: Throwable?) {
        val activity = target as MainActivity
        val listener = activity.activeMediaListener
        activity.activeMediaListener = null
        // The field is cleared before the listener is notified, so the listener's callback finds
        // no active listener on the activity.
        listener?.onPlayerReleased(activity)
        if (!player.isBound && activity.mediaSessionTracker === player) {
            activity.mediaSessionTracker = null
        }
    }

    override fun getData(): DataFlow {
        return (target as DataStore).data
    }

    /**
     * Valid only for response type 2. It records both the token and the user info before
     * dispatching, then requires that the operation was marked completed.
     */
    override fun onTokenAndUserResponse(abstractSafeParcelable: TokenResponse, abstractSafeParcelable1: AbstractSafeParcelable) {
        val operation = this.target as AuthOperation
        val a = operation.responseType
        val sb = StringBuilder()
        sb.append("Unexpected response type: ")
        sb.append(a)
        Preconditions.checkState(a == 2, sb.toString())
        operation.tokenResponse = abstractSafeParcelable
        operation.userInfo = abstractSafeParcelable1
        operation.dispatchResult()
        val status = operation.completed
        Preconditions.checkState(status, "no success or failure set on method implementation")
    }

    /**
     * Status code 0 means the binding succeeded. On failure the result reaches the listener only
     * if one is registered; otherwise it is dropped. Play services keeps a client's own failure
     * listener private, so the listener reached here is the client itself when it is one.
     */
    override fun onReportServiceBinding(connectionResult: ConnectionResult) {
        val succeeded = if (connectionResult.errorCode == 0) 1 else 0
        val client = target as BaseGmsClient<*>
        if (succeeded != 0) {
            // A client that is not a GmsClient is asked for the remote service with an empty scope
            // set.
            client.getRemoteService(null, (client as? GmsClient<*>)?.scopesForConnectionlessNonSignIn ?: emptySet())
            return
        }
        (client as? OnConnectionFailedListener)?.onConnectionFailed(connectionResult)
    }

    /**
     * Keeps the holder on the operation, then fails the operation with the status that AuthErrors
     * maps from the string.
     */
    override fun onSecondFactorRequired(holder: ResponseHolder) {
        val operation = target as AuthOperation
        operation.pendingSecondFactor = holder
        operation.fail(AuthErrors.toStatus("REQUIRES_SECOND_FACTOR_AUTH"))
    }

    /**
     * Resumable state machine for a coroutine. Label 0 is the first entry: it wraps the collector
     * in a SafeCollector, saves it in the frame, sets label 1 and invokes the block in target. If
     * the block suspends, COROUTINE_SUSPENDED is returned, and the later resume enters with label
     * 1 and reuses the saved collector. releaseIntercepted runs when the block finishes and also
     * when it throws.
     */
    override fun collect(collector: ContinuationManager, continuation: Continuation2): Any? {
        val frame: CollectFrame
        // The sign bit of the label marks a frame that is being resumed. The bit is cleared and
        // the frame is reused; otherwise a new frame is created. Example: label 0x80000001 becomes
        // 1.
        if (continuation is CollectFrame && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            frame = continuation
        } else {
            frame = CollectFrame(this, continuation)
        }
        val result = frame.result
        val unit = UnitResult.INSTANCE
        val active: SafeCollector
        if (frame.label != 0) {
            if (frame.label != 1) {
                // Any label other than 0 or 1 cannot be reached by a correct resume.
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            active = frame.saved
            try {
                ObjectEquality.throwOnFailure(result)
            } catch (e: Throwable) {
                active.releaseIntercepted()
                throw e
            }
        } else {
            ObjectEquality.throwOnFailure(result)
            val safeCollector = SafeCollector(collector, frame.context)
            val outcome: Any? = try {
                frame.saved = safeCollector
                frame.label = 1
                (target as SuspendFunction).invoke(safeCollector.collector, frame)
            } catch (e: Throwable) {
                safeCollector.releaseIntercepted()
                throw e
            }
            val suspended = CoroutineSuspendMarker.COROUTINE_SUSPENDED
            // Because unit is never the suspend marker, this test amounts to outcome ===
            // suspended.
            if ((if (outcome !== suspended) unit else outcome) === suspended) {
                return suspended
            }
            active = safeCollector
        }
        active.releaseIntercepted()
        return unit
    }

    /**
     * The holder's primary is the Status and its secondary the details. The listener is told, the
     * details are stored, and the operation fails with that same status.
     */
    override fun onFailureWithInfo(dataHolder: ResponseHolder) {
        val status = dataHolder.primary as Status
        val details = dataHolder.secondary as AbstractSafeParcelable
        val operation = this.target as AuthOperation
        operation.statusListener?.onRefreshError(status)
        operation.failureDetails = details
        operation.statusListener?.onRefreshError(status)
        operation.fail(status)
    }

    /**
     * Allowed only for response type 2. It stores the credential details and fails the operation
     * with the given status.
     */
    override fun onFailureWithCredential(status: Status, abstractSafeParcelable: AbstractSafeParcelable) {
        val operation = this.target as AuthOperation
        val a = operation.responseType
        Preconditions.checkState(a == 2, "Unexpected response type $a")
        operation.statusListener?.onRefreshError(status)
        operation.failureDetails = abstractSafeParcelable
        operation.statusListener?.onRefreshError(status)
        operation.fail(status)
    }

    /**
     * Only status codes 17011, 17021 and 17005 sign the user out. Every other code is ignored.
     */
    override fun onRefreshError(status: Status) {
        val code = status.statusCode
        if (code != 17011 && code != 17021 && code != 17005) {
            return
        }
        (target as FirebaseAuth).signOut()
    }

    /**
     * A connection arriving after the activity is destroyed is unbound rather than kept; otherwise
     * the activity attaches the session's media listener.
     */
    override fun onComplete(player: MediaServiceConnection) {
        val activity = target as MainActivity
        if (!activity.isDestroyed && activity.mediaSessionTracker === player) {
            activity.attachMediaSession()
            return
        }
        player.unbind()
    }

    /**
     * The status message is checked marker by marker in the order shown, and the first match
     * replaces the status with a fixed code from 17081 to 17090. Example: a message containing
     * UNVERIFIED_EMAIL becomes Status(17086). A status with no message, or with no matching
     * marker, passes through unchanged.
     */
    override fun onFailure(status: Status) {
        var mapped = status
        val operation = this.target as AuthOperation
        val b = mapped.statusMessage
        if (b != null) {
            if (b.contains("MISSING_MFA_PENDING_CREDENTIAL")) {
                mapped = Status(17081)
            } else if (b.contains("MISSING_MFA_ENROLLMENT_ID")) {
                mapped = Status(17082)
            } else if (b.contains("INVALID_MFA_PENDING_CREDENTIAL")) {
                mapped = Status(17083)
            } else if (b.contains("MFA_ENROLLMENT_NOT_FOUND")) {
                mapped = Status(17084)
            } else if (b.contains("ADMIN_ONLY_OPERATION")) {
                mapped = Status(17085)
            } else if (b.contains("UNVERIFIED_EMAIL")) {
                mapped = Status(17086)
            } else if (b.contains("SECOND_FACTOR_EXISTS")) {
                mapped = Status(17087)
            } else if (b.contains("SECOND_FACTOR_LIMIT_EXCEEDED")) {
                mapped = Status(17088)
            } else if (b.contains("UNSUPPORTED_FIRST_FACTOR")) {
                mapped = Status(17089)
            } else if (b.contains("EMAIL_CHANGE_NEEDS_VERIFICATION")) {
                mapped = Status(17090)
            }
        }
        if (operation.responseType == 8) {
            operation.completed = true
            throw NullPointerException()
        }
        // The listener sees the mapped status, the same one the operation fails with.
        operation.statusListener?.onRefreshError(mapped)
        operation.fail(mapped)
    }

    /**
     * Decodes a QR symbol in stages: it reads version and format, removes the data mask, marks the
     * function modules, reads codewords in a zigzag, splits them into error-correction blocks,
     * corrects each block and parses the segments into text. It throws QrFormatException on a
     * codeword count mismatch or a bad segment, and QrChecksumException when correction fails. The
     * target must be the ReedSolomonDecoder.
     */
    fun decodeMatrix(h: BitMatrixParser, map: Map<*, *>?): DecoderResult? {
        val version = h.readVersion()
        val ecLevel = h.readFormatInformation().errorCorrectionLevel
        val formatInfo = h.readFormatInformation()
        val versionAgain = h.readVersion()
        // Picks one of the 8 mask patterns, chosen by the data mask in the format information.
        val mask = QrTables.maskValues(8)[formatInfo.dataMask]
        val bits = h.bitMatrix as BitMatrix
        val dimension = bits.height
        // Undo the data mask.
        for (i in 0 until dimension) {
            for (j in 0 until dimension) {
                if (QrTables.isMasked(mask, i, j)) {
                    // flip takes x then y, so j is the column and i the row.
                    bits.flip(j, i)
                }
            }
        }
        // Mark the function patterns so they are skipped while reading codewords.
        val versionModules = versionAgain.versionNumber * 4
        // Example: version 1 gives 4 + 17 = 21 modules per side, and version 7 gives 28 + 17 = 45.
        val functionDimension = versionModules + 17
        val totalCodewords = versionAgain.totalCodewords
        val functionPattern = BitMatrix(functionDimension, functionDimension)
        // The three finder corners with their separators and format areas: a 9x9 block at the top
        // left, 8 wide at the top right and 8 tall at the bottom left.
        functionPattern.setRegion(0, 0, 9, 9)
        val farEdge = versionModules + 9
        functionPattern.setRegion(farEdge, 0, 8, 9)
        functionPattern.setRegion(0, farEdge, 9, 8)
        val centers = versionAgain.alignmentPatternCenters
        val max = centers.size
        for (x in 0 until max) {
            val top = centers[x] - 2
            for (y in 0 until max) {
                // Skips the three alignment positions that would overlap a finder corner: (first,
                // first), (first, last) and (last, first).
                if ((x != 0 || y != 0 && y != max - 1) && (x != max - 1 || y != 0)) {
                    functionPattern.setRegion(centers[y] - 2, top, 5, 5)
                }
            }
        }
        // The vertical timing line in column 6, between the finder areas. The next line marks the
        // horizontal one in row 6.
        functionPattern.setRegion(6, 9, 1, versionModules)
        functionPattern.setRegion(9, 6, versionModules, 1)
        // Versions 7 and up carry two 6x3 version information blocks, next to the top-right and
        // bottom-left finders.
        if (versionAgain.versionNumber > 6) {
            val versionInfoStart = versionModules + 6
            functionPattern.setRegion(versionInfoStart, 0, 3, 6)
            functionPattern.setRegion(0, versionInfoStart, 6, 3)
        }
        // Read codewords in two-column strips, alternating upwards and downwards.
        val codewords = ByteArray(totalCodewords)
        val lastIndex = dimension - 1
        var column = lastIndex
        var readingUp = 1
        var resultOffset = 0
        var bitsRead = 0
        var currentByte = 0
        // Example: with dimension 21 the reader starts at column pair (20, 19), then (18, 17) and
        // so on. When it reaches column 6, the timing column, it moves to 5 so the pairs stay
        // aligned.
        while (column > 0) {
            if (column == 6) {
                column--
            }
            for (count in 0 until dimension) {
                // readingUp starts at 1, so the first strip is read from the bottom row upwards,
                // and each strip reverses direction.
                val row = if (readingUp != 0) lastIndex - count else count
                for (offset in 0 until 2) {
                    val x = column - offset
                    if (!functionPattern.get(x, row)) {
                        bitsRead++
                        currentByte = currentByte shl 1
                        if (bits.get(x, row)) {
                            currentByte = currentByte or 1
                        }
                        // Bits are packed most significant first, so every 8 unmasked data modules
                        // make one codeword.
                        if (bitsRead == 8) {
                            codewords[resultOffset] = currentByte.toByte()
                            resultOffset++
                            bitsRead = 0
                            currentByte = 0
                        }
                    }
                }
            }
            readingUp = readingUp xor 1
            column -= 2
        }
        // A different count means the matrix does not fit the version read, so the data cannot be
        // split into blocks.
        if (resultOffset != totalCodewords) {
            throw QrFormatException.create()
        }
        val expectedCodewords = version.totalCodewords
        val versionNumber = version.versionNumber
        // The counts from the two version reads must agree; if they differ, the method goes to
        // Errors.illegalArgument.
        if (totalCodewords == expectedCodewords) {
            // Split the codewords into their interleaved blocks.
            val ecBlocks = version.ecBlocks[QrTables.ecLevelIndex(ecLevel)]
            val groups = ecBlocks.content as Array<BlockGroup>
            // count is the number of error-correction codewords in each block, the same for all
            // groups.
            val ecCodewordsPerBlock = ecBlocks.count
            var totalBlocks = 0
            for (group in groups) {
                totalBlocks += group.blockCount
            }
            val blocks = arrayOfNulls<CodewordBlock>(totalBlocks)
            var numBlocks = 0
            for (group in groups) {
                var k = 0
                while (k < group.blockCount) {
                    val dataCodewords = group.dataCodewords
                    val blockBytes = ByteArray(ecCodewordsPerBlock + dataCodewords)
                    blocks[numBlocks] = CodewordBlock(blockBytes, dataCodewords, 0)
                    k++
                    numBlocks++
                }
            }
            // Blocks of the first group are the shortest; blocks of later groups may have one more
            // data codeword.
            val shorterLength = (blocks[0]!!.content as ByteArray).size
            var longerStart = totalBlocks - 1
            // Scanning back from the end, the loop stops at the last short block, and the
            // increment makes longerStart the first longer block. If all blocks are the same
            // length, longerStart becomes totalBlocks.
            while (longerStart >= 0 && (blocks[longerStart]!!.content as ByteArray).size != shorterLength) {
                longerStart--
            }
            longerStart++
            var dataIndex = shorterLength - ecCodewordsPerBlock
            var rawOffset = 0
            // Example: 15-byte short blocks with 10 error-correction codewords give dataIndex 5,
            // so the first 5 data codewords are spread one per block, round-robin.
            for (i in 0 until dataIndex) {
                var j = 0
                while (j < numBlocks) {
                    (blocks[j]!!.content as ByteArray)[i] = codewords[rawOffset]
                    j++
                    rawOffset++
                }
            }
            // Each longer block then gets its one extra data codeword.
            var longer = longerStart
            while (longer < numBlocks) {
                (blocks[longer]!!.content as ByteArray)[dataIndex] = codewords[rawOffset]
                longer++
                rawOffset++
            }
            val fullLength = (blocks[0]!!.content as ByteArray).size
            while (dataIndex < fullLength) {
                var j = 0
                while (j < numBlocks) {
                    // In longer blocks the error-correction codewords sit one position later,
                    // after the extra data byte.
                    val position = if (j < longerStart) dataIndex else dataIndex + 1
                    (blocks[j]!!.content as ByteArray)[position] = codewords[rawOffset]
                    j++
                    rawOffset++
                }
                dataIndex++
            }
            // Correct each block and collect the data bytes.
            var totalBytes = 0
            for (b in 0 until totalBlocks) {
                // The output holds only the data codewords of each block.
                totalBytes += blocks[b]!!.count
            }
            val resultBytes = ByteArray(totalBytes)
            var resultIndex = 0
            for (b in 0 until totalBlocks) {
                val block = blocks[b]!!
                val blockBytes = block.content as ByteArray
                val dataCount = block.count
                val blockLength = blockBytes.size
                val ints = IntArray(blockLength)
                for (k in 0 until blockLength) {
                    ints[k] = blockBytes[k].toInt() and 0xff
                }
                // Corrects ints in place; the number of error-correction symbols is the block
                // length minus its data count.
                try {
                    (this.target as ReedSolomonDecoder).decode(ints, blockBytes.size - dataCount)
                } catch (e: ReedSolomonException) {
                    val checksumInstance = QrChecksumException.INSTANCE
                    // With trackStackTrace a new exception carrying a stack trace is thrown;
                    // otherwise the shared instance is reused.
                    throw if (QrReaderException.trackStackTrace) QrChecksumException() else QrChecksumException.INSTANCE
                }
                // Only the data part of the corrected block is copied back and added to the
                // result.
                for (k in 0 until dataCount) {
                    blockBytes[k] = ints[k].toByte()
                }
                var k = 0
                while (k < dataCount) {
                    resultBytes[resultIndex] = blockBytes[k]
                    k++
                    resultIndex++
                }
            }
            // Parse the bit stream segment by segment.
            val alphanumericChars = BitStreamDecoder.ALPHANUMERIC_CHARS
            val bitSource = BitSource(resultBytes)
            val sb = StringBuilder(50)
            val byteSegments = ArrayList<Any?>(1)
            var fc1InEffect = false
            var currentCharacterSetEci: CharacterSetEci? = null
            // Reads a 4-bit mode and then its segment, repeatedly. Fewer than 4 remaining bits
            // count as a terminator. A normal return happens only at a terminator; the breaks on
            // IllegalArgumentException leave the loop and reach the QrFormatException at the end.
            while (true) {
                val available: Int
                try {
                    available = bitSource.available()
                } catch (e: IllegalArgumentException) {
                    break
                }
                val terminator = QrMode.TERMINATOR
                try {
                    val mode: QrMode = if (available >= 4) {
                        val modeBits: Int = bitSource.readBits(4)
                        // Example: the bits 0100 give 4, which is BYTE. An indicator not in this
                        // table throws IllegalArgumentException and ends the loop.
                        when (modeBits) {
                            0 -> terminator
                            1 -> QrMode.NUMERIC
                            2 -> QrMode.ALPHANUMERIC
                            3 -> QrMode.STRUCTURED_APPEND
                            4 -> QrMode.BYTE
                            5 -> QrMode.FNC1_FIRST_POSITION
                            7 -> QrMode.ECI
                            8 -> QrMode.KANJI
                            9 -> QrMode.FNC1_SECOND_POSITION
                            13 -> QrMode.HANZI
                            else -> throw IllegalArgumentException()
                        }
                    } else {
                        terminator
                    }
                    val countBits = mode.characterCountBits
                    when (mode.ordinal) {
                        0 -> {
                        }
                        3 -> {
                            // This branch needs 16 bits; it reads and discards two bytes.
                            if (bitSource.available() < 16) {
                                throw QrFormatException.create()
                            }
                            bitSource.readBits(8)
                            bitSource.readBits(8)
                        }
                        // The designator takes 1, 2 or 3 bytes, chosen by the leading bits of the
                        // first byte. Example: 0x81 followed by 0x02 gives ((0x81 and 0x3f) shl 8)
                        // or 2 = 258.
                        5 -> {
                            val firstByte = bitSource.readBits(8)
                            val value: Int
                            if ((firstByte and 0x80) == 0) {
                                value = firstByte and 0x7f
                            } else if ((firstByte and 0xc0) == 128) {
                                value = ((firstByte and 0x3f) shl 8) or bitSource.readBits(8)
                            } else {
                                if ((firstByte and 0xe0) != 192) {
                                    throw QrFormatException.create()
                                }
                                value = ((firstByte and 0x1f) shl 16) or bitSource.readBits(16)
                            }
                            val eciTable = CharacterSetEci.VALUES_BY_ID
                            // Ids outside 0 to 899, and ids with no table entry, are rejected.
                            if (value < 0 || value >= 900) {
                                throw QrFormatException.create()
                            }
                            currentCharacterSetEci = CharacterSetEci.VALUES_BY_ID.get(value) as CharacterSetEci?
                            if (currentCharacterSetEci == null) {
                                throw QrFormatException.create()
                            }
                        }
                        7, 8 -> {
                            fc1InEffect = true
                        }
                        9 -> {
                            val subset = bitSource.readBits(4)
                            // The width of the count field depends on the version band: versions
                            // 1–9, 10–26 and 27 and up use index 0, 1 and 2.
                            val count = bitSource.readBits(countBits[if (versionNumber <= 9) 0 else if (versionNumber <= 26) 1 else 2])
                            // For any subset other than 1, the count is read but nothing is
                            // decoded.
                            if (subset == 1) {
                                BitStreamDecoder.decodeHanziSegment(bitSource, sb, count)
                            }
                        }
                        else -> {
                            val count = bitSource.readBits(countBits[if (versionNumber <= 9) 0 else if (versionNumber <= 26) 1 else 2])
                            when (mode.ordinal) {
                                1 -> BitStreamDecoder.decodeNumericSegment(bitSource, sb, count)
                                2 -> BitStreamDecoder.decodeAlphanumericSegment(bitSource, sb, count, fc1InEffect)
                                4 -> BitStreamDecoder.decodeByteSegment(bitSource, sb, count, currentCharacterSetEci, byteSegments, map)
                                6 -> BitStreamDecoder.decodeKanjiSegment(bitSource, sb, count)
                                else -> throw QrFormatException.create()
                            }
                        }
                    }
                    // Every mode except the terminator goes on to the next segment; the terminator
                    // falls through to the result.
                    if (mode != terminator) {
                        continue
                    }
                } catch (e: IllegalArgumentException) {
                    break
                }
                byteSegments.isEmpty()
                // Only error-correction levels 1 to 4 are accepted for a result.
                if (ecLevel != 1 && ecLevel != 2 && ecLevel != 3 && ecLevel != 4) {
                    throw NullPointerException()
                }
                // The result holds the corrected data bytes and the text decoded from all
                // segments.
                return DecoderResult(resultBytes, sb.toString())
            }
            throw QrFormatException.create()
        }
        Errors.illegalArgument()
        return null
    }

    /**
     * Returns a lazy iterator over the sequence, splitting where the predicate held in target
     * matches.
     */
    override fun split(splitter: DetailInfo, sequence: CharSequence): Iterator<*> {
        val matcher = target as java.util.function.Predicate<*>
        return SplittingIterator(sequence, matcher, 0)
    }

    /**
     * Decodes the matrix as read and, on a format or checksum failure, once more mirrored, and
     * returns the decoded result. If both fail, the first attempt's error is rethrown, and a
     * format error is preferred over a checksum error.
     */
    fun decodeWithMirrorRetry(g: BitMatrix, map: Map<*, *>?): DecoderResult? {
        // Both attempts use this one parser, so its cached state must be reset before the second
        // read.
        val h = BitMatrixParser(g)
        var formatError: QrFormatException? = null
        var checksumError: QrChecksumException? = null
        try {
            return decodeMatrix(h, map)
        } catch (w: QrFormatException) {
            formatError = w
        } catch (b: QrChecksumException) {
            checksumError = b
        }
        // Retry with the matrix read mirrored.
        try {
            // The first attempt may have already changed the matrix and cached its version and
            // format, so the mask is restored, the caches are cleared and mirrored reading is
            // switched on before reading again.
            h.remask()
            h.parsedVersion = null
            h.parsedFormatInfo = null
            h.mirror = true
            h.readVersion()
            h.readFormatInformation()
            val b = h.bitMatrix as BitMatrix
            var i1 = 0
            // Transposes the matrix in place: for each pair above the diagonal, flipping both
            // cells when they differ has the same effect as swapping them.
            while (i1 < b.width) {
                val next = i1 + 1
                var i2 = next
                while (i2 < b.height) {
                    if (b.get(i1, i2) != b.get(i2, i1)) {
                        b.flip(i2, i1)
                        b.flip(i1, i2)
                    }
                    i2++
                }
                i1 = next
            }
            return decodeMatrix(h, map)
        } catch (ex: QrFormatException) {
            // A format error from the first attempt takes priority over a checksum error from it.
            if (formatError != null) {
                throw formatError
            }
            throw checksumError!!
        } catch (ex: QrChecksumException) {
            if (formatError != null) {
                throw formatError
            }
            throw checksumError!!
        }
    }

    /**
     * On success, runs the stored action with the Recaptcha client the task produced. A
     * config-fetch failure becomes a completed task so the flow goes on; any other failure is
     * passed on as a failed task.
     */
    override fun then(task: Task<Any?>): Any? {
        if (task.isSuccessful) {
            return (task.result as RecaptchaTasksClient).executeTask(target as RecaptchaAction)
        }
        val exception = task.exception
        Preconditions.checkNotNull(exception)
        if (exception is RecaptchaConfigException) {
            // 4 is Log.INFO, so the check passes only when info logging is on for that tag.
            if (Log.isLoggable("RecaptchaHandler", 4)) {
                "Ignoring error related to fetching recaptcha config - " + exception.message.toString()
            }
            return Tasks.forResult("")
        }
        return Tasks.forException<Any?>(exception!!)
    }

    fun isBluetoothEnabled(): Boolean {
        // Returns false when there is no adapter, so a device without Bluetooth counts as
        // disabled.
        val adapter: BluetoothAdapter? = (target as BluetoothStateMonitor).adapter
        return adapter != null && adapter.isEnabled
    }

    /**
     * Only the user is used; the token is not read.
     */
    override fun onTokenRefreshed(token: TokenResponse, user: AuthUser) {
        (target as FirebaseAuth).updateCurrentUser(user)
    }

    @Synchronized
    fun clearPreferences() {
        // Storage.clear() takes the storage lock and clears its preferences with apply().
        (this.target as Storage).clear()
    }

    /**
     * Writes a length-delimited field, wire type 2. The size is written before the body, so
     * serializedSize must equal what schema.writeTo emits through the field writer of the output.
     */
    @Throws(IOException::class)
    fun writeMessage(fieldNumber: Int, message: Any?, schema: MessageSchema) {
        val output = target as BufferedCodedOutput
        val serializable = message as ProtoMessage
        // The tag: field number and wire type 2.
        output.writeVarint32((fieldNumber shl 3) or 2)
        // The size is written after the tag. Example: field 3 gets tag (3 shl 3) or 2 = 26, then
        // the size, then the body.
        output.writeVarint32(serializable.serializedSize)
        schema.writeTo(serializable, DetailInfo(output))
    }

    /**
     * Turns the failure string into a Status before handing it to the holder.
     */
    override fun onFailureMessage(str: String) {
        (target as ResponseHolder).onFailure(AuthErrors.toStatus(str))
    }

    companion object {
        /**
         * The shared instance that getInstance creates on first use and returns afterwards.
         */
        @JvmField
        var instance: AuthCallback? = null

        // DER prefix of a PKCS#8-encoded X25519 private key.
        @JvmField
        val privateKeyPrefix = byteArrayOf(
            0x30.toByte(),
            0x2E.toByte(),
            0x02.toByte(),
            0x01,
            0x00,
            0x30.toByte(),
            0x05.toByte(),
            0x06.toByte(),
            0x03.toByte(),
            0x2B.toByte(),
            0x65.toByte(),
            0x6E.toByte(),
            0x04.toByte(),
            0x22.toByte(),
            0x04.toByte(),
            0x20.toByte()
        )

        // DER prefix of an X.509-encoded X25519 public key.
        @JvmField
        val publicKeyPrefix = byteArrayOf(
            0x30.toByte(),
            0x2A.toByte(),
            0x30.toByte(),
            0x05.toByte(),
            0x06.toByte(),
            0x03.toByte(),
            0x2B.toByte(),
            0x65.toByte(),
            0x6E.toByte(),
            0x03.toByte(),
            0x21.toByte(),
            0x00.toByte()
        )

        /**
         * Creates the instance once, with variant 0, so it holds the sign-in Storage. The
         * application context is used so the instance does not keep an activity alive. Later calls
         * return the same instance and ignore their context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AuthCallback {
            val applicationContext = context.applicationContext
            val c: AuthCallback
            synchronized(AuthCallback::class.java) {
                var existing = instance
                if (existing == null) {
                    existing = AuthCallback(applicationContext, 0)
                    instance = existing
                }
                c = existing
            }
            return c
        }

        /**
         * Needs the Conscrypt provider. It makes sure XDH key factory and agreement exist,
         * generates a test pair and checks its encodings: 48 and 44 bytes, each starting with the
         * known prefix. It returns a variant-1 instance holding the provider; if a check fails and
         * Errors.generalSecurity returns, the result is null.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun createKeyPair(): AuthCallback? {
            val y = SecurityProviders.conscrypt()
            if (y != null) {
                // These getInstance calls throw NoSuchAlgorithmException when the provider lacks
                // XDH, before any key is generated.
                KeyFactory.getInstance("XDH", y)
                KeyAgreement.getInstance("XDH", y)
                val instance2 = AuthCallback(y, 1)
                val generator = KeyPairGenerator.getInstance("XDH", y)
                // 255 is the X25519 key size in bits.
                generator.initialize(255)
                val generateKeyPair: KeyPair = generator.generateKeyPair()
                val encoded = generateKeyPair.private.encoded
                if (encoded.size != 48) {
                    Errors.generalSecurity("Invalid encoded private key length")
                } else if (!ByteArrays.startsWith(privateKeyPrefix, encoded)) {
                    Errors.generalSecurity("Invalid encoded private key prefix")
                } else {
                    Arrays.copyOfRange(encoded, 16, 48)
                    val encoded2 = generateKeyPair.public.encoded
                    if (encoded2.size != 44) {
                        Errors.generalSecurity("Invalid encoded public key length")
                    } else if (!ByteArrays.startsWith(publicKeyPrefix, encoded2)) {
                        Errors.generalSecurity("Invalid encoded public key prefix")
                    } else {
                        Arrays.copyOfRange(encoded2, 12, 44)
                        return instance2
                    }
                }
            } else {
                Errors.generalSecurity("Conscrypt is not available.")
            }
            return null
        }
    }
}
