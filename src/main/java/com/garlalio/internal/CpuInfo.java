/*
 * Reads the processor count from Runtime once, when the class initializes, and keeps it in a
 * public constant.
 */
package com.garlalio.internal;

public abstract class CpuInfo {
   public static final int AVAILABLE_PROCESSORS;

   static {
      int processors = Runtime.getRuntime().availableProcessors();
      AVAILABLE_PROCESSORS = processors;
   }
}
