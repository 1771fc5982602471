/*
 * Base for a protobuf-style field writer that also offers typed get/put memory access and a small
 * string property store. The typed write methods and the get/put accessors all throw
 * UnsupportedOperationException here, so a subclass must override each one it relies on. The three
 * constructors decide what store holds: an Unsafe, a fresh case-insensitive map, or nothing at
 * all.
 */
package com.garlalio.internal;

import java.io.IOException;
import java.util.TreeMap;

import sun.misc.Unsafe;

/**
 * Keeps either an Unsafe or a case-insensitive String map in store, chosen by the constructor. The
 * property methods cast store to TreeMap, so they work only after the no-argument constructor.
 * The writer and memory-access methods work only in the subclasses that override them.
 */
public abstract class AbstractStreamWriter implements AccountListener {
   // Holds an Unsafe instance or a case-insensitive String map, depending on the constructor used.
   public Object store;
   // The DetailInfo field writer that wraps this output, set by its constructor.
   public Object wrapper;

   /**
    * Used by memory-access subclasses; the property methods cannot be used after this constructor,
    * because store is not a map.
    */
   public AbstractStreamWriter(Unsafe unsafe) {
      this.store = unsafe;
   }

   /**
    * Placeholder default, like every typed accessor and writer below: callers reach a real
    * implementation only through a subclass override.
    */
   public double getDouble(Object target, long offset) {
      throw new UnsupportedOperationException();
   }

   public void writeBytes(byte[] buffer, int offset, int length) throws IOException {
      throw new UnsupportedOperationException();
   }

   /**
    * Keys compare without regard to case, so setProperty("Mode", "a") followed by
    * getProperty("mode") returns "a".
    */
   public AbstractStreamWriter() {
      this.store = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   }

   public float getFloat(Object target, long offset) {
      throw new UnsupportedOperationException();
   }

   public void putBoolean(Object target, long offset, boolean value) {
      throw new UnsupportedOperationException();
   }

   public void writeByte(byte value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void putDouble(Object target, long offset, double value) {
      throw new UnsupportedOperationException();
   }

   public void putFloat(Object target, long offset, float value) {
      throw new UnsupportedOperationException();
   }

   public void writeBool(int fieldNumber, boolean value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void flush() {
      throw null;
   }

   public boolean getBoolean(Object target, long offset) {
      throw new UnsupportedOperationException();
   }

   /**
    * A missing key comes back as "" rather than null, so callers can append or compare the result
    * without a null check.
    */
   public String getProperty(String key) {
      String out = (String)((TreeMap)this.store).get(key);
      if (out == null) {
         out = "";
      }

      return out;
   }

   public boolean isReady() {
      throw null;
   }

   public void writeMessage(int fieldNumber, ByteString2 value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeInt(int fieldNumber, int value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeUInt(int value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeLong(int fieldNumber, long value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeVarint(long value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeFixed32(int fieldNumber, int value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeSFixed(int value) throws IOException {
      throw new UnsupportedOperationException();
   }

   /**
    * A later put with a key differing only in case replaces the earlier entry rather than adding a
    * second one.
    */
   public void setProperty(String key, String value) {
      ((TreeMap)this.store).put(key, value);
   }

   public void writeString(int fieldNumber, String value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeUInt32(int fieldNumber, int value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeSInt32(int fieldNumber, int value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeEnum(int value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeUInt64(int fieldNumber, long value) throws IOException {
      throw new UnsupportedOperationException();
   }

   public void writeRawVarint(long value) throws IOException {
      throw new UnsupportedOperationException();
   }

   /**
    * Leaves both store and wrapper null, so neither the property methods nor the Unsafe-based
    * subclasses have anything to work with until a subclass assigns store.
    */
   public AbstractStreamWriter(int ignored) {
   }
}
