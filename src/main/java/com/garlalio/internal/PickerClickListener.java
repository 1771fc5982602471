package com.garlalio.internal;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PickerClickListener implements View.OnClickListener {
   public final int action;
   public final DashboardView dashboard;

   public PickerClickListener(DashboardView dashboard, int action) {
      this.action = action;
      this.dashboard = dashboard;
   }

   @Override
   public final void onClick(View view) {
      // Action 0 opens the layout picker. Any other action closes it, and the overlay's own
      // listener uses action 1 for that.
      switch(this.action) {
      case 0:
         DashboardView dashboard = this.dashboard;
         // Only one picker exists at a time, so a second click while the overlay is up does
         // nothing.
         if(dashboard.overlay != null) {
            break;
         }

         dashboard.overlayFocus = view;
         dashboard.overlay = new FrameLayout(dashboard.getContext());
         dashboard.overlay.setBackgroundColor(-1089991407);
         // Tapping the dimmed area around the panel closes the picker.
         dashboard.overlay.setOnClickListener(new PickerClickListener(dashboard, 1));
         LinearLayout panel = new LinearLayout(dashboard.getContext());
         panel.setOrientation(LinearLayout.VERTICAL);
         // The panel is clickable so taps on it stop here and never reach the overlay's close
         // listener.
         panel.setClickable(true);
         panel.setPadding(dashboard.dp(8), dashboard.dp(8), dashboard.dp(8), dashboard.dp(8));
         panel.setBackground(DashboardView.roundedBackground(dashboard.dp(18), -15064023));
         // Cells are two per row and at most 158dp wide. For example, a 300dp-wide dashboard gives
         // (300 - 40) / 2 = 130dp per cell.
         int cellWidth = Math.min(dashboard.dp(158), (dashboard.getWidth() - dashboard.dp(40)) / 2);

         // Layout modes 1 to 4, two per row.
         for(int rowStart = 1; rowStart <= 4; rowStart += 2) {
            ViewGroup row = new LinearLayout(dashboard.getContext());
            panel.addView(row);

            for(int mode = rowStart; mode < rowStart + 2; ++mode) {
               LinearLayout cell = new LinearLayout(dashboard.getContext());
               cell.setOrientation(LinearLayout.VERTICAL);
               cell.setGravity(Gravity.CENTER);
               GradientDrawable cellBackground = DashboardView.roundedBackground(dashboard.dp(10), -14339785);
               // The current mode is marked twice: by a stroke on its background and by the view's
               // selected state.
               if(mode == dashboard.layoutMode) {
                  cellBackground.setStroke(dashboard.dp(2), -1582402);
               }

               cell.setBackground(new RippleDrawable(ColorStateList.valueOf(1728053247), cellBackground, null));
               cell.setFocusable(true);
               cell.setSelected(mode == dashboard.layoutMode);
               // layoutLabels is indexed by mode, so it needs entries up to index 4.
               String label = AndroidUtil.getLocalizedString(dashboard.hostContext, DashboardView.layoutLabels[mode]);
               cell.setContentDescription(label);
               cell.setOnClickListener(new ChoiceClickListener(dashboard, mode, 0));
               FrameLayout preview = new FrameLayout(dashboard.getContext());
               preview.setBackground(DashboardView.roundedBackground(dashboard.dp(3), -11115414));
               preview.setClipToOutline(true);
               boolean vertical;
               // Modes 1 and 3 sit on a side edge and get a 15dp-wide, full-height bar. Modes 2
               // and 4 get an 8dp-tall, full-width bar.
               if(mode == 1 || mode == 3) {
                  vertical = true;
               } else {
                  vertical = false;
               }

               // Strip showing on which edge this mode places the panel.
               int gravity;
               // Gravity per mode: 1 is right, 2 is bottom, 3 is left, 4 is top.
               if(mode == 1) {
                  gravity = Gravity.RIGHT;
               } else if(mode == 2) {
                  gravity = Gravity.BOTTOM;
               } else if(mode == 3) {
                  gravity = Gravity.LEFT;
               } else {
                  gravity = Gravity.TOP;
               }

               View strip = new View(dashboard.getContext());
               int color;
               if(mode == 1) {
                  color = -6502692;
               } else if(mode == 2) {
                  color = -6706195;
               } else if(mode == 3) {
                  color = -1926827;
               } else {
                  color = -7679306;
               }

               strip.setBackgroundColor(color);
               int stripWidth;
               if(vertical) {
                  stripWidth = dashboard.dp(15);
               } else {
                  stripWidth = -1;
               }

               int stripHeight;
               if(vertical) {
                  stripHeight = -1;
               } else {
                  stripHeight = dashboard.dp(8);
               }

               preview.addView(strip, new FrameLayout.LayoutParams(stripWidth, stripHeight, gravity));
               cell.addView(preview, dashboard.dp(50), dashboard.dp(25));
               TextView labelView = new TextView(dashboard.getContext());
               labelView.setText(label);
               labelView.setSingleLine(true);
               labelView.setTextSize(14.0F);
               labelView.setTextColor(-528673);
               cell.addView(labelView);
               ViewGroup.MarginLayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, dashboard.dp(70));
               cellParams.setMargins(dashboard.dp(2), dashboard.dp(2), dashboard.dp(2), dashboard.dp(2));
               row.addView(cell, cellParams);
            }
         }

         dashboard.overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
         // The overlay is added last, so it draws above the dashboard's other children.
         dashboard.addView(dashboard.overlay);
         ((LinearLayout)panel.getChildAt((dashboard.layoutMode - 1) / 2)).getChildAt((dashboard.layoutMode - 1) % 2).requestFocus();
         break;
      default:
         this.dashboard.hideOverlay();
      }

   }
}
