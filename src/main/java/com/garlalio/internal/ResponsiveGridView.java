package com.garlalio.internal;

import android.view.View;
import android.view.ViewGroup;

import com.garlalio.youtube.DuoLauncherLayout;

/**
 * Equal-size grid: the column count fits the width, every cell takes the tallest child's height,
 * and cells are 8dp apart.
 */
public final class ResponsiveGridView extends ViewGroup {
   public int cellWidth;
   public int cellHeight;
   public final DuoLauncherLayout launcher;
   public int columns = 1;
   public final int maxColumns;
   public final int minCellWidth;

   public ResponsiveGridView(DuoLauncherLayout launcher, int maxColumns, int minCellWidthDp) {
      super(launcher.getContext());
      this.launcher = launcher;
      this.maxColumns = maxColumns;
      this.minCellWidth = launcher.dp(minCellWidthDp);
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      for(int index = 0; index < this.getChildCount(); ++index) {
         // Placement is row-major, relative to this view's own top-left corner.
         int x = index % this.columns * (this.launcher.dp(8) + this.cellWidth);
         int y = index / this.columns * (this.launcher.dp(8) + this.cellHeight);
         this.getChildAt(index).layout(x, y, this.cellWidth + x, this.cellHeight + y);
      }

   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int gap = this.launcher.dp(8);
      // n columns need n - 1 gaps, hence (width + gap) / (cell + gap). With width 1000px, gap 8px
      // and minimum 200px, 1008 / 208 = 4. That is then capped by maxColumns and the child count,
      // and never drops below 1.
      this.columns = Math.max(1, Math.min(Math.min(this.maxColumns, this.getChildCount()), (width + gap) / (this.minCellWidth + gap)));
      this.cellWidth = Math.max(0, (width - (this.columns - 1) * gap) / this.columns);
      // Reset here because measure can run more than once.
      this.cellHeight = 0;

      // First pass finds the tallest child, second pass gives every cell that height.
      for(int index = 0; index < this.getChildCount(); ++index) {
         View child = this.getChildAt(index);
         child.measure(MeasureSpec.makeMeasureSpec(this.cellWidth, 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
         this.cellHeight = Math.max(this.cellHeight, child.getMeasuredHeight());
      }

      for(int index = 0; index < this.getChildCount(); ++index) {
         this.getChildAt(index).measure(MeasureSpec.makeMeasureSpec(this.cellWidth, 1073741824), MeasureSpec.makeMeasureSpec(this.cellHeight, 1073741824));
      }

      // Ceiling division. No children gives 0 rows and a height of 0.
      int rows = (this.getChildCount() + this.columns - 1) / this.columns;
      int height = this.cellHeight * rows;
      this.setMeasuredDimension(width, View.resolveSize(Math.max(0, rows - 1) * gap + height, heightMeasureSpec));
   }
}
