/*
 * Routes a click to one of the CarBrowserActivity handlers, chosen by the kind fixed at
 * construction, so one listener class serves several buttons. Kinds 0 to 3 each have their own
 * handler, and every other kind goes to the next handler.
 */
package com.garlalio.internal;

import android.view.View;
import android.widget.Button;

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
         // Kind 0 casts the clicked view to Button, so it must be attached only to Button views or
         // the click throws ClassCastException.
         CarBrowserActivity.accessOnQualityButtonClick(this.owner, (Button) view, view);
         return;
      case 1:
         CarBrowserActivity.forwardReloadClicked(this.owner, view);
         return;
      case 2:
         CarBrowserActivity.forwardExitVoiceSearch(this.owner);
         return;
      case 3:
         CarBrowserActivity.forwardHideOverlay(this.owner, view);
         return;
      // Kind 4 (next) and any unknown kind.
      default:
         CarBrowserActivity.forwardNextClick(this.owner, view);
         return;
      }
   }
}
