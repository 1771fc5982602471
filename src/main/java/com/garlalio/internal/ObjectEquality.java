package com.garlalio.internal;

import java.util.Arrays;

/** Helpers that compiled code calls for equality, results and uninitialized fields. */
public abstract class ObjectEquality {
    /** The Curve25519 public keys of small order (0, 1, two of order 8, p - 1, p, p + 1), little endian. */
    public static final byte[][] BANNED_PUBLIC_KEYS = {
            hex("0000000000000000000000000000000000000000000000000000000000000000"),
            hex("0100000000000000000000000000000000000000000000000000000000000000"),
            hex("e0eb7a7c3b41b8ae1656e3faf19fc46ada098deb9c32b1fd866205165f49b800"),
            hex("5f9c95bca3508c24b1d0b1559c83ef5b04445cc4581c8e86d8224eddd09f1157"),
            hex("ecffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff7f"),
            hex("edffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff7f"),
            hex("eeffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff7f") };

    public ObjectEquality() {
    }

    /** Key classes pass 0; the value is not kept. */
    public ObjectEquality(int unused) {
    }

    /** A key's parameters; key classes override this or getKeyFormat. */
    public Source getSource() {
        throw new UnsupportedOperationException(getClass().getName() + " has no parameters");
    }

    public Object getKeyFormat() {
        return getSource();
    }

    /** The id a key's output prefix carries, or null for a key without one. */
    public Integer getIdRequirement() {
        return getKeyId();
    }

    public Integer getKeyId() {
        return null;
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Wraps a failure as the value a continuation resumes with. */
    public static FailureResult createFailure(Throwable exception) {
        return new FailureResult(exception);
    }

    /** Rethrows the exception of a failed result; any other value passes. */
    public static void throwOnFailure(Object result) {
        if (result instanceof FailureResult) {
            throw sneakyThrow(((FailureResult) result).exception);
        }
    }

    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    /** Drops the stack frames up to the last one of className, as the frames of the check itself. */
    public static void attachClassName(Throwable throwable, String className) {
        StackTraceElement[] stack = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < stack.length; i++) {
            if (className.equals(stack[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stack, last + 1, stack.length));
    }

    /** The chunks one after another in a new array. */
    public static byte[] concat(byte[]... chunks) {
        int length = 0;
        for (byte[] chunk : chunks) {
            length = Math.addExact(length, chunk.length);
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
        }
        return result;
    }

    /** Bytewise exclusive or of two arrays of the same length. */
    public static byte[] xor(byte[] first, byte[] second) {
        if (first.length != second.length) {
            throw new IllegalArgumentException("The lengths of x and y should match.");
        }
        byte[] result = new byte[first.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (first[i] ^ second[i]);
        }
        return result;
    }

    /** Swaps the ten limbs of two field elements when bit is 1, in constant time; 0 leaves them. */
    public static void swapConditional(long[] a, long[] b, int bit) {
        long mask = -bit;
        for (int i = 0; i < 10; i++) {
            long x = mask & (a[i] ^ b[i]);
            a[i] ^= x;
            b[i] ^= x;
        }
    }

    /**
     * Binary search of value in hashes[0..size); the index, or the complement of the insertion
     * point. A size beyond the array throws ArrayIndexOutOfBoundsException.
     */
    public static int binarySearch(int size, int value, int[] hashes) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midValue = hashes[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }

    private static byte[] hex(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
