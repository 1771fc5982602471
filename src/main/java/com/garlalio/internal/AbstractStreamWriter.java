package com.garlalio.internal;

import java.io.IOException;
import java.util.TreeMap;

import sun.misc.Unsafe;

/**
 * Keeps either an Unsafe or a case-insensitive String map in store, chosen by the constructor. The
 * property methods cast store to TreeMap, so they work only after the no-argument constructor.
 */
public abstract class AbstractStreamWriter implements AccountListener {
   // Holds an Unsafe instance or a case-insensitive String map, depending on the constructor used.
   public Object store;

   public AbstractStreamWriter(Unsafe unsafe) {
      this.store = unsafe;
   }

   public abstract double getDouble(Object target, long offset);

   public abstract void writeBytes(byte[] buffer, int offset, int length) throws IOException;

   public AbstractStreamWriter() {
      this.store = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   }

   public abstract float getFloat(Object target, long offset);

   public abstract void putBoolean(Object target, long offset, boolean value);

   public abstract void writeByte(byte value) throws IOException;

   public abstract void putDouble(Object target, long offset, double value);

   public abstract void putFloat(Object target, long offset, float value);

   public abstract void writeBool(int fieldNumber, boolean value) throws IOException;

   public void flush() {
      throw null;
   }

   public abstract boolean getBoolean(Object target, long offset);

   /**
    * A missing key gives "" and never null. With the Unsafe constructor the cast fails, and with
    * the int constructor store is null.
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

   public abstract void writeMessage(int fieldNumber, ByteString2 value) throws IOException;

   public abstract void writeInt(int fieldNumber, int value) throws IOException;

   public abstract void writeUInt(int value) throws IOException;

   public abstract void writeLong(int fieldNumber, long value) throws IOException;

   public abstract void writeVarint(long value) throws IOException;

   public abstract void writeFixed32(int fieldNumber, int value) throws IOException;

   public abstract void writeSFixed(int value) throws IOException;

   /**
    * Keys compare ignoring case, so "Key" and "key" overwrite each other.
    */
   public void setProperty(String key, String value) {
      ((TreeMap)this.store).put(key, value);
   }

   public abstract void writeString(int fieldNumber, String value) throws IOException;

   public abstract void writeUInt32(int fieldNumber, int value) throws IOException;

   public abstract void writeSInt32(int fieldNumber, int value) throws IOException;

   public abstract void writeEnum(int value) throws IOException;

   public abstract void writeUInt64(int fieldNumber, long value) throws IOException;

   public abstract void writeRawVarint(long value) throws IOException;

   public AbstractStreamWriter(int ignored) {
   }
}
