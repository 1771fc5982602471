package com.garlalio.internal;

import java.lang.reflect.Field;
import java.nio.ByteOrder;

import sun.misc.Unsafe;

/**
 * Raw field access through sun.misc.Unsafe, and what the platform's Unsafe supports.
 */
public final class UnsafeAccess {
    public static final Unsafe unsafe = loadUnsafe();
    public static final boolean IS_BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    public static final boolean unsafeArraysAvailable = supports("getInt", Object.class, long.class)
            && supports("arrayBaseOffset", Class.class);
    public static final boolean unsafeMemoryAvailable = supports("getLong", long.class)
            && supports("copyMemory", Object.class, long.class, Object.class, long.class, long.class);

    private UnsafeAccess() {
    }

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static boolean supports(String method, Class<?>... parameterTypes) {
        if (unsafe == null) {
            return false;
        }
        try {
            unsafe.getClass().getMethod(method, parameterTypes);
            return true;
        } catch (NoSuchMethodException | RuntimeException e) {
            return false;
        }
    }

    /** True on an Android device (not under Robolectric), where the safe UTF-8 coder is used. */
    public static boolean isRestricted() {
        return classExists("libcore.io.Memory") && !classExists("org.robolectric.Robolectric");
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static Object getObject(Object target, long offset) {
        return unsafe.getObject(target, offset);
    }

    public static void putObject(Object target, long offset, Object value) {
        unsafe.putObject(target, offset, value);
    }

    // The boolean helpers go through the aligned int that holds the byte, since some Android
    // versions lack the byte accessors on objects.
    public static boolean getBooleanBigEndian(Object target, long offset) {
        int shift = (int) ((~offset & 3) << 3);
        return ((unsafe.getInt(target, offset & ~3) >>> shift) & 0xFF) != 0;
    }

    public static boolean getBooleanLittleEndian(Object target, long offset) {
        int shift = (int) ((offset & 3) << 3);
        return ((unsafe.getInt(target, offset & ~3) >>> shift) & 0xFF) != 0;
    }

    public static void putBooleanBigEndian(Object target, long offset, boolean value) {
        putByteAt(target, offset, (int) ((~offset & 3) << 3), value ? 1 : 0);
    }

    public static void putBooleanLittleEndian(Object target, long offset, boolean value) {
        putByteAt(target, offset, (int) ((offset & 3) << 3), value ? 1 : 0);
    }

    private static void putByteAt(Object target, long offset, int shift, int value) {
        long aligned = offset & ~3;
        int word = unsafe.getInt(target, aligned);
        unsafe.putInt(target, aligned, (word & ~(0xFF << shift)) | ((value & 0xFF) << shift));
    }
}
