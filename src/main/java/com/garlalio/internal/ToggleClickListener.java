/*
 * Click listener for a GuidanceBubbleView whose code picks the action: 0 turns sharing off, and
 * any other code toggles expansion.
 */
package com.garlalio.internal;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
  public final GuidanceBubbleView target;
  public final int action;

  public ToggleClickListener(GuidanceBubbleView target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (this.action) {
      case 0: {
        // Does nothing when sharing is already disabled; otherwise it also clears the shown
        // guidance.
        if (target.isEnabled()) {
          ShareState.setEnabled(target.appContext, false);
          target.showGuidance(null);
        }
        break;
      }
      default: {
        target.setExpanded(!target.expanded);
        break;
      }
      
    }
  }
}
