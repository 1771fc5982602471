/*
 * Gathers unrelated static helpers that share no mutable state. Index checks build their messages
 * through lenientFormat, which renders each argument with lenientToString, and checkPositionIndex
 * and checkPositionIndexes both reuse badPositionIndex. The AES-GCM methods convert parameter and
 * key objects to and from their protobuf serialized forms. They all check the same type URL and
 * translate variants through toOutputPrefixType and toKeyPrefixType. gfMultiply builds a 128-bit
 * multiplication out of carrylessMultiply, and the XOR helpers work on 16-byte blocks. The rest
 * styles Android dialogs, buttons, cards and switches, saves WebView state under a size limit, and
 * probes Shizuku and system properties.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.math.RoundingMode;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import rikka.shizuku.Shizuku;

public abstract class Preconditions {

    /** Marks a deleted slot in the sparse arrays (IntObjectMap). */
    public static final Object DELETED = new Object();

    /**
     * Serializer and parser pairs for AES-GCM parameters and keys. The parameter pair is built
     * with handler argument 16 and the key pair with 17, and both parsers are keyed by the type
     * URL that parseParameters and parseKey check.
     */
    public static final PrivateKeyEntry PARAMETERS_SERIALIZER = new PrivateKeyEntry(AesGcmParameters.class, new MultiTypeKeyHandler(16));

    public static final NamedReference PARAMETERS_PARSER = new NamedReference("type.googleapis.com/google.crypto.tink.AesGcmKey", new KeyParserFactory(16));

    public static final TypeHandlerBinding KEY_SERIALIZER = new TypeHandlerBinding(ScanResult.class, new MultiTypeKeyHandler(17));

    public static final NamedDescriptor KEY_PARSER = new NamedDescriptor("type.googleapis.com/google.crypto.tink.AesGcmKey", new KeyParserFactory(17));

    public static final byte[] TAG_015 = {0x30, 0x31, 0x35, 0x00};

    public static final byte[] TAG_010 = {0x30, 0x31, 0x30, 0x00};

    public static final byte[] TAG_009 = {0x30, 0x30, 0x39, 0x00};

    public static final byte[] TAG_005 = {0x30, 0x30, 0x35, 0x00};

    public static final byte[] TAG_001 = {0x30, 0x30, 0x31, 0x00};

    /**
     * Holds the same bytes as TAG_001 but is a separate array, so == between the two is false
     * while Arrays.equals is true.
     */
    public static final byte[] TAG_001_ALT = {0x30, 0x30, 0x31, 0x00};

    public static final byte[] TAG_002 = {0x30, 0x30, 0x32, 0x00};

    /**
     * Appends one element for a join. A non-null transform wins, and its result must be a
     * CharSequence. Otherwise null appends the text null, a CharSequence goes in as is, a
     * Character goes in as one char, and anything else goes through String.valueOf.
     */
    public static void appendElement(StringBuilder sb, Object obj, ActivityResultFunction activityResultFunction) throws IOException {
        if (activityResultFunction != null) {
            sb.append((CharSequence) activityResultFunction.invoke(obj));
        } else if (obj == null || (obj instanceof CharSequence)) {
            sb.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            sb.append(((Character) obj).charValue());
        } else {
            sb.append(String.valueOf(obj));
        }
    }

    /**
     * Builds the message for an out-of-range position. Callers reach it only after a range test
     * fails, so with index and size both non-negative it assumes index exceeds size. Example:
     * index 5, size 3 and desc index give "index (5) must not be greater than size (3)".
     */
    public static String badPositionIndex(int index, int size, String desc) {
        if (index < 0) {
            return lenientFormat("%s (%s) must not be negative", desc, Integer.valueOf(index));
        }
        if (size >= 0) {
            return lenientFormat("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
        }
        // A negative size is a caller error rather than a bad index, so it goes to the
        // illegal-argument path with a "negative size: " message instead.
        ThrowingDispatcher.throwIllegalArgument(MathUtil.appendInt(size, "negative size: "));
        return null;
    }

    /**
     * Positions range over 0..size inclusive, one more than element indexes; size 3 accepts 0 to 3
     * and rejects -1 and 4.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            ErrorThrower.throwIndexOutOfBounds(badPositionIndex(index, size, "index"));
        }
    }

    public static String lenientToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        // toString can run arbitrary code that throws, and building an error message must not fail
        // itself, so the exception is logged and replaced by a placeholder.
        try {
            return obj.toString();
        } catch (Exception e) {
            // The fallback identity string mirrors Object.toString but uses identityHashCode, so
            // an overridden hashCode that might also throw is never called.
            String str = obj.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(obj));
            Logger.getLogger("com.garlalio.internal.fw0").logp(Level.WARNING, "com.garlalio.internal.fw0", "lenientToString", "Exception during lenientFormat for ".concat(str), e);
            return "<" + str + " threw " + e.getClass().getName() + ">";
        }
    }

    /**
     * XORs 16 bytes of source, starting at offset, into target[0..15] in place, unrolled four
     * bytes per pass. target needs at least 16 bytes and source at least offset + 16, and the
     * do-while always covers all 16.
     */
    public static void xorBlockAt(int offset, byte[] target, byte[] source) {
        int index = 0;
        do {
            target[index] = (byte) (source[offset + index] ^ target[index]);
            int index1 = index + 1;
            target[index1] = (byte) (source[offset + index1] ^ target[index1]);
            int index2 = index + 2;
            target[index2] = (byte) (source[offset + index2] ^ target[index2]);
            int index3 = index + 3;
            target[index3] = (byte) (source[offset + index3] ^ target[index3]);
            index += 4;
        } while (index < 16);
    }

    /**
     * The same 16-byte in-place XOR as xorBlockAt with offset 0. Both arrays need at least 16
     * bytes, and any bytes past the sixteenth are left alone.
     */
    public static void xorBlock(byte[] target, byte[] source) {
        int index = 0;
        do {
            target[index] = (byte) (source[index] ^ target[index]);
            int index1 = index + 1;
            target[index1] = (byte) (source[index1] ^ target[index1]);
            int index2 = index + 2;
            target[index2] = (byte) (source[index2] ^ target[index2]);
            int index3 = index + 3;
            target[index3] = (byte) (source[index3] ^ target[index3]);
            index += 4;
        } while (index < 16);
    }

    /**
     * Replaces the window background with a rounded gradient and a stroke of density rounded to
     * whole pixels, then caps the width. Example: density 3 on a 1080 px screen gives min(1320,
     * 1080 - 72) = 1008 px; the height is wrap content (-2).
     */
    public static void styleDialog(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            float density = dialog.getContext().getResources().getDisplayMetrics().density;
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{-15718856, -16050136});
            float radius = 24.0F * density;
            drawable.setCornerRadius(radius);
            drawable.setStroke(Math.round(density), -13345424);
            window.setBackgroundDrawable(drawable);
            // At most 440dp wide, and never wider than the screen minus the corner radius
            window.setLayout(Math.min(Math.round(density * 440.0F),
                    dialog.getContext().getResources().getDisplayMetrics().widthPixels - Math.round(radius)), -2);
            // -1 and -2 are AlertDialog.BUTTON_POSITIVE and BUTTON_NEGATIVE, so the neutral button
            // is not restyled. getButton yields null for a button the dialog does not have, hence
            // the check.
            int[] buttonIds = {-1, -2};
            for (int index = 0; index < 2; index++) {
                TextView button = dialog.getButton(buttonIds[index]);
                if (button != null) {
                    button.setAllCaps(false);
                    button.setTextColor(-7999525);
                }
            }
        }
    }

    // Throws when components declare a circular dependency or a non-set type is provided twice
    public static void detectCycles(ArrayList components) {
        // Maps each Dependency key (interface type plus flag) to the set of nodes that provide it.
        // One ComponentNode is made per component and shared by every key it provides.
        HashMap map = new HashMap<>(components.size());
        int size = components.size();
        int processed = 0;
        int index = 0;
        while (index < size) {
            Object item = components.get(index);
            index++;
            ComponentDefinition component = (ComponentDefinition) item;
            ComponentNode node = new ComponentNode(component);
            for (TypeKey type : (Set<TypeKey>) component.providedInterfaces) {
                boolean isValue;
                // The flag is false for components of type 0 and true for all others.
                Dependency key = new Dependency(type, !(isValue = component.type == 0));
                if (!map.containsKey(key)) {
                    map.put(key, new HashSet<>());
                }
                Set providers = (Set) map.get(key);
                // A flag-false key may have only one provider. A second component offering the
                // same type is reported as "Multiple components provide <type>." and the method
                // stops there, while flag-true keys collect any number of providers.
                if (!providers.isEmpty() && isValue) {
                    ThrowingDispatcher.throwIllegalArgumentWithValues(type, ".", "Multiple components provide ");
                    return;
                }
                providers.add(node);
            }
        }
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            for (ComponentNode node : (Set<ComponentNode>) iterator.next()) {
                for (DependencySpec dependency : (Set<DependencySpec>) node.component.dependencies) {
                    // Only dependencies with injection 0 create edges; other dependencies, and
                    // targets that no component provides, are skipped and cannot form a cycle. The
                    // lookup flag is true when the dependency type is 2, which matches it against
                    // the provider flag.
                    if (dependency.injection == 0) {
                        Set providers = (Set) map.get(new Dependency(dependency.target, dependency.type == 2));
                        if (providers == null) {
                            continue;
                        }
                        for (ComponentNode provider : (Set<ComponentNode>) providers) {
                            node.dependencies.add(provider);
                            provider.dependents.add(node);
                        }
                    }
                }
            }
        }
        HashSet allNodes = new HashSet<>();
        // Union of all provider sets. A component providing several types sits in several sets but
        // is one node object, so the HashSet holds it once.
        for (Set nodes : (Collection<Set>) map.values()) {
            allNodes.addAll(nodes);
        }
        HashSet roots = new HashSet<>();
        // Kahn's algorithm: nodes nothing depends on start as roots. Removing a root deletes it
        // from each of its dependencies' dependents, and a dependency whose dependents become
        // empty turns into a root. Example: if A needs B and B needs A, neither starts as a root,
        // processed stays 0 and both are reported.
        for (ComponentNode node : (HashSet<ComponentNode>) allNodes) {
            if (node.dependents.isEmpty()) {
                roots.add(node);
            }
        }
        while (!roots.isEmpty()) {
            ComponentNode node = (ComponentNode) roots.iterator().next();
            roots.remove(node);
            processed++;
            for (ComponentNode dependency : (HashSet<ComponentNode>) node.dependencies) {
                dependency.dependents.remove(node);
                if (dependency.dependents.isEmpty()) {
                    roots.add(dependency);
                }
            }
        }
        // Draining as many nodes as there are components means no cycle was left.
        if (processed == components.size()) {
            return;
        }
        ArrayList cycle = new ArrayList<>();
        for (ComponentNode node : (HashSet<ComponentNode>) allNodes) {
            // Reports the components whose nodes still have both dependents and dependencies after
            // draining, which includes every node on a cycle.
            if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
                cycle.add(node.component);
            }
        }
        throw new DependencyCycleException("Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
    }

    /**
     * Serialize direction: the TINK, CRUNCHY and no-prefix variants map one to one. Any other
     * variant, null included, raises GeneralSecurityException with the variant in the message.
     */
    public static OutputPrefixType toOutputPrefixType(KeyMaterialType keyPrefixType) throws GeneralSecurityException {
        if (keyPrefixType == KeyMaterialType.GCM_TINK) {
            return OutputPrefixType.TINK;
        }
        if (keyPrefixType == KeyMaterialType.GCM_CRUNCHY) {
            return OutputPrefixType.CRUNCHY;
        }
        if (keyPrefixType == KeyMaterialType.GCM_NO_PREFIX) {
            return OutputPrefixType.RAW;
        }
        throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(keyPrefixType)));
    }

    /**
     * Flag 11 is Base64.URL_SAFE | NO_WRAP | NO_PADDING, the same as in encodeBase64, so the pair
     * round-trips; null passes through as null.
     */
    public static byte[] decodeBase64(String str) {
        if (str == null) {
            return null;
        }
        return Base64.decode(str, 11);
    }

    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 11);
    }

    /**
     * LEGACY is read as the crunchy variant, which toOutputPrefixType writes back as CRUNCHY, so a
     * LEGACY prefix comes back as CRUNCHY after a parse and re-serialize.
     */
    public static KeyMaterialType toKeyPrefixType(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        if (outputPrefixType == OutputPrefixType.TINK) {
            return KeyMaterialType.GCM_TINK;
        }
        if (outputPrefixType == OutputPrefixType.CRUNCHY || outputPrefixType == OutputPrefixType.LEGACY) {
            return KeyMaterialType.GCM_CRUNCHY;
        }
        if (outputPrefixType == OutputPrefixType.RAW) {
            return KeyMaterialType.GCM_NO_PREFIX;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: ".concat(String.valueOf(outputPrefixType)));
    }

    /** Delta swap: exchanges the bits of value under mask with the bits shift places above them. */
    public static long swapBits(long value, long mask, int shift) {
        // Example: value 0b10, mask 0b01 and shift 1 give t = (0b01 ^ 0b10) & 0b01 = 1 and a
        // result of 0b10 ^ 1 ^ 0b10 = 0b01, moving bit 1 to bit 0. mask and mask << shift must not
        // overlap.
        long t = ((value >>> shift) ^ value) & mask;
        return value ^ t ^ (t << shift);
    }

    /** Where a coroutine's timeouts are scheduled: no dispatcher here keeps its own clock, so the shared scheduler. */
    public static DelayScheduler delayOf(CoroutineContext context) {
        return DelayScheduler.DEFAULT;
    }

    // Carry-less 64-bit multiplication using masked integer products
    public static long carrylessMultiply(long x, long y) {
        // The four masks are applied again to the four XOR sums below. Each result group takes
        // only the products whose group indices sum to it modulo four, e.g. x0*y0, x1*y3, x2*y2
        // and x3*y1 for the first. As long arithmetic, only the low 64 bits of the product are
        // returned.
        long x0 = x & 1229782938247303441L;
        long x1 = x & 2459565876494606882L;
        long x2 = x & 4919131752989213764L;
        long x3 = x & -8608480567731124088L;
        long y0 = y & 1229782938247303441L;
        long y1 = y & 2459565876494606882L;
        long y2 = y & 4919131752989213764L;
        long y3 = y & -8608480567731124088L;
        return (x0 * y0 ^ x1 * y3 ^ x2 * y2 ^ x3 * y1) & 1229782938247303441L
                | (x0 * y1 ^ x1 * y0 ^ x2 * y3 ^ x3 * y2) & 2459565876494606882L
                | (x0 * y2 ^ x1 * y1 ^ x2 * y0 ^ x3 * y3) & 4919131752989213764L
                | (x0 * y3 ^ x1 * y2 ^ x2 * y1 ^ x3 * y0) & -8608480567731124088L;
    }

    // Multiplies two 128-bit field elements and reduces the result into x
    public static void gfMultiply(long[] x, long[] y) {
        // All four input words are read before x is written, so passing the same array for x and y
        // squares the element in place.
        long x0 = x[0];
        long x1 = x[1];
        long y0 = y[0];
        long y1 = y[1];
        long reverseX0 = Long.reverse(x0);
        long reverseX1 = Long.reverse(x1);
        long reverseY0 = Long.reverse(y0);
        long reverseY1 = Long.reverse(y1);
        // Reversing both inputs, multiplying and reversing the result gives the upper bits of each
        // 64-by-64 product. The plain product shifted left by one gives the lower bits, so each
        // full product is held in two words offset by one bit.
        long lowHigh = Long.reverse(carrylessMultiply(reverseX0, reverseY0));
        long lowLow = carrylessMultiply(x0, y0) << 1;
        long highHigh = Long.reverse(carrylessMultiply(reverseX1, reverseY1));
        long highProduct = carrylessMultiply(x1, y1);
        long highLow = highProduct << 1;
        long middleHigh = Long.reverse(carrylessMultiply(reverseX0 ^ reverseX1, reverseY0 ^ reverseY1));
        // Karatsuba step: the product of the XORed halves, with the low and high products XORed
        // back out, gives the cross term, and middle also absorbs reduction terms taken from
        // highProduct.
        long middle = carrylessMultiply(x0 ^ x1, y0 ^ y1) << 1 ^ (highHigh ^ lowLow ^ highLow) ^ (highProduct << 63 ^ highProduct << 58);
        // The shifts by 1, 2 and 7 and their counterparts 63, 62 and 57 fold the bits above 128
        // back into two words, leaving the reduced product in x.
        x[0] = lowHigh ^ (middle >>> 7 ^ (middle >>> 1 ^ middle ^ middle >>> 2));
        x[1] = middle << 57 ^ (middle << 63 ^ middle << 62)
                ^ (middleHigh ^ (lowLow ^ lowHigh ^ highHigh) ^ (highLow ^ highLow >>> 1 ^ highLow >>> 2 ^ highLow >>> 7));
    }

    public static EncryptedAccountStore serializeParameters(AesGcmParameters aesGcmParameters) throws GeneralSecurityException {
        // Only the key size goes into the proto. IV and tag sizes are not stored, and
        // parseParameters restores them from the builder defaults.
        OutputPrefixType prefixType = toOutputPrefixType(aesGcmParameters.variant);
        MessageBuilder newBuilder = ProtoGcmParameters.newBuilder();
        int keySize = aesGcmParameters.keySize;
        newBuilder.copyOnWrite();
        ProtoGcmParameters.setKeySize((ProtoGcmParameters) newBuilder.instance, keySize);
        return EncryptedAccountStore.create("type.googleapis.com/google.crypto.tink.AesGcmKey", prefixType, ((ProtoGcmParameters) newBuilder.build()).toByteString());
    }

    public static ScanResult parseKey(TokenVerifier serialization) throws GeneralSecurityException {
        // Accepts only the AES-GCM key type URL. Anything else goes to the illegal-argument path,
        // and a malformed proto becomes a "Parsing AesGcmKey failed" security error.
        if (serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
            try {
                ByteString2 byteString2 = serialization.value;
                EmptyMapHolder registry = EmptyMapHolder.INSTANCE;
                int marker = MemoryUtil.ZERO;
                ProtoKeyFormat parseFrom = ProtoKeyFormat.parseFrom(byteString2, EmptyMapHolder.INSTANCE);
                if (parseFrom.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                AesGcmParametersBuilder licenseStorage = new AesGcmParametersBuilder();
                // The key size is the length of the encoded key bytes, so a 32-byte key yields key
                // size 32. IV and tag sizes take the builder defaults, and the variant comes from
                // the serialized prefix type.
                licenseStorage.setKeySize(parseFrom.getEncodedParams().size());
                licenseStorage.useDefaultIvSize();
                licenseStorage.useDefaultTagSize();
                licenseStorage.variant = toKeyPrefixType(serialization.outputPrefixType);
                AesGcmParameters parameters = licenseStorage.build();
                // The store's slots take the parameters, the key bytes wrapped by KeyVariant.of,
                // and the id requirement before the build call turns them into a ScanResult.
                EncryptedAccountStore encryptedAccountStore = new EncryptedAccountStore(20, false);
                encryptedAccountStore.primary = parameters;
                byte[] keyBytes = parseFrom.getEncodedParams().toByteArray();
                encryptedAccountStore.secondary = new DetailInfo(KeyVariant.of(keyBytes), 12);
                encryptedAccountStore.context = serialization.idRequirement;
                return encryptedAccountStore.build$com$google$crypto$tink$proto$AesGcmKeyFormat();
            } catch (ParseIOException e) {
                ErrorThrower.throwSecurityError("Parsing AesGcmKey failed");
                return null;
            }
        }
        ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to AesGcmProtoSerialization.parseKey");
        return null;
    }

    public static TokenVerifier serializeKey(ScanResult scanResult) throws GeneralSecurityException {
        MessageBuilder newBuilder = ProtoKeyFormat.newBuilder();
        // Reverses parseKey: all key bytes are copied into the proto, the material type is
        // SYMMETRIC, the prefix comes from the parameters' variant, and scanResult.code is passed
        // as the id requirement.
        byte[] keyBytes = ((KeyVariant) scanResult.details.value).getBytes();
        ArrayBytes copyFrom = ByteString2.copyFrom(0, keyBytes.length, keyBytes);
        newBuilder.copyOnWrite();
        ProtoKeyFormat.setParams((ProtoKeyFormat) newBuilder.instance, copyFrom);
        return TokenVerifier.create("type.googleapis.com/google.crypto.tink.AesGcmKey", ((ProtoKeyFormat) newBuilder.build()).toByteString(), KeyPrefixType.SYMMETRIC, toOutputPrefixType(((AesGcmParameters) scanResult.source).variant), scanResult.code);
    }

    public static AesGcmParameters parseParameters(EncryptedAccountStore encryptedAccountStore) throws GeneralSecurityException {
        // Here the store is read as a serialized form: secondary is the type URL, primary the
        // proto bytes and context the OutputPrefixType, unlike the slot roles in parseKey.
        String str = (String) encryptedAccountStore.secondary;
        if (str.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
            ProtoGcmParameters parseFrom;
            try {
                ByteString2 byteString2 = (ByteString2) encryptedAccountStore.primary;
                EmptyMapHolder registry = EmptyMapHolder.INSTANCE;
                int marker = MemoryUtil.ZERO;
                parseFrom = ProtoGcmParameters.parseFrom(byteString2, EmptyMapHolder.INSTANCE);
            } catch (ParseIOException e) {
                // Unlike parseKey, this wraps the parse failure with its cause.
                throw new GeneralSecurityException("Parsing AesGcmParameters failed: ", e);
            }
            // A non-zero version is rejected only after a successful parse, so version errors and
            // parse errors produce different messages.
            if (parseFrom.getVersion() == 0) {
                AesGcmParametersBuilder licenseStorage = new AesGcmParametersBuilder();
                licenseStorage.setKeySize(parseFrom.getKeySize());
                licenseStorage.useDefaultIvSize();
                licenseStorage.useDefaultTagSize();
                licenseStorage.variant = toKeyPrefixType((OutputPrefixType) encryptedAccountStore.context);
                return licenseStorage.build();
            }
            ErrorThrower.throwSecurityError("Only version 0 parameters are accepted");
            return null;
        }
        ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to AesGcmProtoSerialization.parseParameters: ".concat(String.valueOf(str)));
        return null;
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
    }

    /**
     * Sizes scale with density: at density 2 the corner radius and top margin are 24 px and the
     * height is 96 px. The params are LinearLayout.LayoutParams, so topMargin is applied inside a
     * LinearLayout parent.
     */
    public static void styleButton(Button button) {
        button.setAllCaps(false);
        button.setTextSize(14.0F);
        button.setTextColor(-4395292);
        int radius = Math.round(button.getResources().getDisplayMetrics().density * 12.0F);
        GradientDrawable drawable = MathUtil.createSolidDrawable(-14993075);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, -13149072);
        // The ripple has no mask layer, so it is clipped to the content drawable's rounded shape.
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(864020434), drawable, null));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(button.getResources().getDisplayMetrics().density * 48.0F));
        params.topMargin = radius;
        button.setLayoutParams(params);
    }

    public static LinearLayout createCard(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // One 14 dp value, scaled by density, serves as padding, corner radius and bottom margin;
        // at density 3 each is 42 px.
        int padding = Math.round(context.getResources().getDisplayMetrics().density * 14.0F);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(-15455426);
        drawable.setCornerRadius(padding);
        drawable.setStroke(1, -13874592);
        layout.setBackground(drawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = padding;
        layout.setLayoutParams(params);
        return layout;
    }

    // Integer division rounded toward positive infinity
    public static int divideCeiling(int dividend, int divisor) {
        // With mode CEILING, the quotient truncated toward zero is raised by one when the exact
        // result is positive and inexact.
        RoundingMode mode = RoundingMode.CEILING;
        if (divisor == 0) {
            throw new ArithmeticException("/ by zero");
        }
        int quotient = dividend / divisor;
        int remainder = dividend - divisor * quotient;
        if (remainder != 0) {
            // signum is -1 when dividend and divisor differ in sign and 1 otherwise. The XOR's
            // sign bit shifted right gives -1 or 0, and OR 1 turns 0 into 1.
            int signum = (dividend ^ divisor) >> 31 | 1;
            switch (mode) {
                case UNNECESSARY:
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                case DOWN:
                    return quotient;
                case FLOOR:
                    if (signum < 0) {
                        break;
                    }
                    return quotient;
                case UP:
                    break;
                // Example: 7 / 2 truncates to 3 with remainder 1 and signum 1, giving 4. -7 / 2
                // truncates to -3 with remainder -1 and signum -1, so -3, already the ceiling,
                // stays. Integer.MIN_VALUE / -1 leaves remainder 0 and returns the wrapped
                // MIN_VALUE.
                case CEILING:
                    if (signum > 0) {
                        break;
                    }
                    return quotient;
                case HALF_DOWN:
                case HALF_UP:
                case HALF_EVEN:
                    {
                        int absRemainder = Math.abs(remainder);
                        int comparison = absRemainder - (Math.abs(divisor) - absRemainder);
                        if (comparison == 0) {
                            RoundingMode halfUp = RoundingMode.HALF_UP;
                            RoundingMode halfEven = RoundingMode.HALF_EVEN;
                            return quotient;
                        }
                        if (comparison > 0) {
                            break;
                        }
                        return quotient;
                    }
                default:
                    throw new AssertionError();
            }
            quotient += signum;
        }
        return quotient;
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        // The message names the first problem found: a start outside 0..size, then an end outside
        // 0..size, otherwise an end before start. Example: start 2, end 1 and size 5 report "end
        // index (1) must not be less than start index (2)".
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size
                    ? end >= 0 && end <= size
                    ? lenientFormat("end index (%s) must not be less than start index (%s)", Integer.valueOf(end),
                    Integer.valueOf(start)) : badPositionIndex(end, size, "end index") : badPositionIndex(start, size, "start index"));
        }
    }

    public static void saveWebViewState(WebView view, Bundle outState) {
        // A null view does nothing, and outState changes only when the collected state fits the
        // size limit.
        if (view == null) {
            return;
        }
        Bundle state = new Bundle();
        // When the SAVE_STATE feature is present, the provider delegate saves the state, called
        // with 131072 and false. Otherwise the framework WebView.saveState is used.
        if (CarViewHelpers3.isFeatureSupported("SAVE_STATE")) {
            WeakHashMap providers = WebViewProviders.providers;
            // If the feature is listed but not enabled for this framework and WebView, this throws
            // UnsupportedOperationException instead of falling back.
            if (!FeatureRegistry.SAVE_STATE.isEnabled()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewProviders.forWebView(view).delegate.saveState(state, 131072, false);
        } else {
            view.saveState(state);
        }
        // Parceling the bundle measures its size. Above 131072 bytes outState is left untouched,
        // and the parcel is recycled in finally even if writeBundle throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(state);
            // Only keep the state when its parceled size stays within 128 KiB
            if (parcel.dataSize() <= 131072) {
                outState.putAll(state);
            }
        } finally {
            parcel.recycle();
        }
    }

    public static boolean isShellContext() {
        boolean result = false;
        try {
            // Every condition must hold: API 29 or later, a live Shizuku binder that is not
            // pre-v11, the calling app in user 0 (uid / 100000), and the Shizuku service running
            // as uid 2000, the shell user. Any RuntimeException from Shizuku gives false.
            if (Build.VERSION.SDK_INT >= 29 && Shizuku.pingBinder() && !Shizuku.isPreV11() && android.os.Process.myUid() / 100000 == 0 && Shizuku.getUid() == 2000) {
                result = true;
            }
        } catch (RuntimeException ignored) {
        }
        return result;
    }

    public static void styleSwitch(Switch view) {
        // ColorStateList takes the first matching state set, so the checked entry must come before
        // the empty set, which matches every state.
        int[][] states = {{android.R.attr.state_checked}, new int[0]};
        view.setThumbTintList(new ColorStateList(states, new int[]{-8785967, -7562329}));
        view.setTrackTintList(new ColorStateList(states, new int[]{-14131360, -13022117}));
    }

    public static String getSystemProperty(String key) {
        try {
            // Calls the hidden android.os.SystemProperties.get(String) by reflection; any failure
            // or a non-String result yields null.
            Object value = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class)
                    .invoke(null, key);
            if (value instanceof String) {
                return (String) value;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // Replaces each "%s" with the next argument; leftover arguments are appended in brackets
    public static String lenientFormat(String template, Object... args) {
        // Example: lenientFormat("%s is %s", "a") gives "a is %s", because the arguments run out
        // first. lenientFormat("x", 1, 2) finds no placeholder and gives "x [1, 2]".
        int length = args.length;
        int templateLength = template.length();
        // The capacity guesses 16 characters per argument, and the StringBuilder grows past that
        // if needed.
        StringBuilder sb = new StringBuilder(templateLength + length * 16);
        int argIndex = 0;
        int templateStart = 0;
        int argCount;
        while (true) {
            argCount = args.length;
            if (argIndex >= argCount) {
                break;
            }
            int placeholder = template.indexOf("%s", templateStart);
            if (placeholder == -1) {
                break;
            }
            sb.append(template, templateStart, placeholder);
            sb.append(lenientToString(args[argIndex]));
            templateStart = placeholder + 2;
            argIndex++;
        }
        sb.append(template, templateStart, template.length());
        // Arguments beyond the placeholders are appended as a bracketed, comma-separated list
        // rather than dropped.
        if (argIndex < argCount) {
            String separator = " [";
            while (argIndex < args.length) {
                sb.append(separator);
                sb.append(lenientToString(args[argIndex]));
                argIndex++;
                separator = ", ";
            }
            sb.append(']');
        }
        return sb.toString();
    }

    public static void checkElementIndex(int index, int size) {
        // Element indexes must lie in 0..size-1, so size 3 accepts 0 to 2. A negative size with a
        // non-negative index goes to the illegal-argument path before any index message is built.
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                ThrowingDispatcher.throwIllegalArgument(MathUtil.appendInt(size, "negative size: "));
                return;
            }
            message = lenientFormat("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size));
        } else {
            message = lenientFormat("%s (%s) must not be negative", "index", Integer.valueOf(index));
        }
        throw new IndexOutOfBoundsException(message);
    }
}
