/*
 * Wraps a non-null Throwable as a CodeHolder, passing Integer.MAX_VALUE to its constructor; a null
 * argument throws NullPointerException through throw null.
 */
package com.garlalio.internal;

public final class FailedResult2 extends CodeHolder {
   public final Throwable throwable;

   public FailedResult2(Throwable throwable) {
      super(Integer.MAX_VALUE);
      if (throwable == null) {
         throw null;
      } else {
         this.throwable = throwable;
      }
   }
}
