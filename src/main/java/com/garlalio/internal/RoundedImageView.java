/*
 * ImageView that clips each draw to a rectangle of its current size with corners of
 * splitLayout.dp(20) in both directions.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

import com.garlalio.youtube.QrSplitLayout;

public final class RoundedImageView extends ImageView {
  public final Path clipPath = new Path();
  public final QrSplitLayout splitLayout;

  public RoundedImageView(QrSplitLayout splitLayout, Context context) {
    super(context);
    this.splitLayout = splitLayout;
  }

  @Override
  public void onDraw(Canvas canvas) {
    int saveCount = canvas.save();
    Path path = clipPath;
    // rewind clears the reused path while keeping its memory, so no path is allocated per frame.
    path.rewind();
    path.addRoundRect(0f, 0f, (float) getWidth(), (float) getHeight(), /* rx= */ splitLayout.dp(20), /* ry= */ splitLayout.dp(20), Path.Direction.CW);
    canvas.clipPath(path);
    super.onDraw(canvas);
    // Restoring to the saved count removes the clip before later drawing on the canvas.
    canvas.restoreToCount(saveCount);
  }
}
