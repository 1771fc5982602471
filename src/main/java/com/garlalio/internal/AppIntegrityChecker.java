/*
 * Checks at startup that the running app is the expected build, and throws SecurityException if it
 * is not. enforceIntegrity runs checkAppName first, then checks the package name, then the
 * debuggable flag, then the signing certificates. The first check that fails records a numeric
 * reason through IntegrityReport.recordFailure before throwing: 4 for the name, 3 for the package,
 * 2 for debuggable and 1 for the signature. Every failure carries the same message. checkSignature
 * reads the signers from PackageManager and passes them to matchesSignatures, which hashes each
 * one with SHA-256 and compares it against a list of hex digests.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.nghien.carviewapp.duodirect.auto.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AppIntegrityChecker {
    private static final String EXPECTED_PACKAGE = "com.nghien.carviewapp.duodirect.auto";
    private static final String PUBLIC_SIGNATURE_SHA256 = "fd783e69fae68a9abc38bd7a27d78abd53695b8a2f5bb7a29fbf97e92179d783";
    private static final String PUBLIC_PROTECTED_APP_NAME = "caviauto";

    public AppIntegrityChecker() {
    }

    /**
     * Any exception other than SecurityException raised while checking is wrapped in a
     * SecurityException with the same message, so callers only see that type. This includes
     * checked exceptions rethrown by checkSignature.
     */
    public static void enforceIntegrity(Context context) {
        // Runs outside the try block, so its SecurityException propagates without passing through
        // the handlers below.
        checkAppName(context);
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (!EXPECTED_PACKAGE.equals(context.getPackageName())) {
                IntegrityReport.recordFailure(context, 3);
                throw new SecurityException("Unable to initialize application");
            }
            // Reject debuggable builds.
            if ((applicationInfo.flags & 2) != 0) {
                IntegrityReport.recordFailure(context, 2);
                throw new SecurityException("Unable to initialize application");
            }
            if (!checkSignature(context, PUBLIC_SIGNATURE_SHA256)) {
                IntegrityReport.recordFailure(context, 1);
                throw new SecurityException("Unable to initialize application");
            }
        } catch (SecurityException securityException) {
            // Rethrown as is, so the check failures above are not wrapped a second time by the
            // catch-all below.
            throw securityException;
        } catch (Throwable error) {
            throw new SecurityException("Unable to initialize application", error);
        }
    }

    /**
     * Passes when the app_name resource, trimmed and lower-cased, contains the protected name,
     * e.g. " Caviauto Pro" becomes "caviauto pro" and passes. Locale.US keeps lower-casing
     * independent of the device language. An empty expected name counts as a failure rather than a
     * trivial match.
     */
    public static void checkAppName(Context context) {
        String applicationName = context.getString(R.string.app_name);
        Locale usLocale = Locale.US;
        String expectedName = PUBLIC_PROTECTED_APP_NAME.toLowerCase(usLocale);
        if (expectedName.isEmpty()
                || !applicationName.trim().toLowerCase(usLocale).contains(expectedName)) {
            IntegrityReport.recordFailure(context, 4);
            throw new SecurityException("Unable to initialize application");
        }
    }

    /**
     * Chooses which signer list to check: the current content signers when there are several
     * signers, otherwise the certificate history, which includes earlier keys of a rotated
     * lineage. Despite its name, the parameter carries the expected digest list. A missing
     * signingInfo counts as a mismatch.
     */
    private static boolean checkSignature(Context context, String publicProtectedAppName) {
        PackageInfo pkgInfo;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo si = pkgInfo.signingInfo;
            if (si == null) {
                return false;
            }
            boolean multInstaller = si.hasMultipleSigners();
            Signature[] sg = multInstaller ? si.getApkContentsSigners() : si.getSigningCertificateHistory();
            return matchesSignatures(sg, multInstaller, publicProtectedAppName);
        } catch (Throwable undeclared) {
            // Rethrows the caught throwable without wrapping, e.g. NameNotFoundException;
            // enforceIntegrity then wraps it.
            throw sneakyThrow(undeclared);
        }
    }

    // With multiple signers every signer must match; otherwise any one match is enough.
    public static boolean matchesSignatures(Signature[] signatures, boolean multipleSigners, String publicProtectedAppName) throws NoSuchAlgorithmException {
        boolean result = false;
        // A null array, an empty array or one with more than 32 signers is rejected outright.
        if (signatures == null || signatures.length == 0 || signatures.length > 32) {
            return false;
        }

        if (publicProtectedAppName == null) {
            return false;
        }

        // Several expected digests may be listed, separated by commas, semicolons or line breaks;
        // a run of separators counts as one.
        String[] publicAppPackageNames = publicProtectedAppName.split("[,;\\n\\r]+");

        for (Signature publicAppInfo : signatures) {
            // A null signer fails the whole check, in single-signer mode as well.
            if (publicAppInfo == null) return false;

            byte[] providedDigest = MessageDigest.getInstance("SHA-256").digest(publicAppInfo.toByteArray());
            boolean currentResult = false;

            for (String appInfoString : publicAppPackageNames) {
                byte[] publicAppInfoDigest = null;

                // Removing colons and spaces accepts both "AB:CD:…" fingerprint notation and plain
                // hex. Only a result of exactly 64 characters (32 bytes) is parsed; any other
                // candidate is ignored.
                String cleaned = appInfoString.replace(":", "").replace(" ", "").trim();
                if (cleaned.length() == 64) {
                    publicAppInfoDigest = new byte[32];

                    for (int i = 0; i < 32; i++) {
                        int high = Character.digit(cleaned.charAt(i * 2), 16);
                        int low = Character.digit(cleaned.charAt(i * 2 + 1), 16);

                        // Character.digit returns -1 for a non-hex character, which discards this
                        // candidate instead of throwing.
                        if (high < 0 || low < 0) {
                            publicAppInfoDigest = null;
                            break;
                        }

                        // Packs two hex digits into one byte, e.g. "a7" gives (10 << 4) | 7 =
                        // 0xA7.
                        publicAppInfoDigest[i] = (byte) ((high << 4) | low);
                    }
                }

                // MessageDigest.isEqual compares the whole arrays rather than stopping at the
                // first differing byte.
                if (publicAppInfoDigest != null && MessageDigest.isEqual(publicAppInfoDigest, providedDigest)) {
                    currentResult = true;
                }
            }

            // In multi-signer mode, one unmatched signer returns false at once. In single mode,
            // one match anywhere in the history is enough.
            if (multipleSigners && !currentResult) {
                return false;
            }
            result |= currentResult;
        }
        return result;
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked throwable can be thrown
     * without being declared; the original object is what propagates.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }
}
