package com.garlalio.internal;

import android.view.View;

/**
 * One listener class serves several buttons. kind picks which CarBrowserActivity handler receives
 * the click.
 */
public final class ActionClickListener2 implements View.OnClickListener {
   public final int kind;
   public final CarBrowserActivity owner;

   public ActionClickListener2(CarBrowserActivity owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
      case 0:
         CarBrowserActivity.forwardUpdateVisibility(this.owner, view);
         return;
      case 1:
         CarBrowserActivity.forwardHideClick(this.owner, view);
         return;
      case 2:
         CarBrowserActivity.forwardCustomViewClick(this.owner, view);
         return;
      case 3:
         CarBrowserActivity.forwardOverlayClick(this.owner, view);
         return;
      // Kind 4 and any unknown kind both end up in forwardClickB4.
      default:
         CarBrowserActivity.forwardClickB4(this.owner, view);
         return;
      }
   }
}
