/*
 * Drawable that paints a horizontal progress bar. It first fills the whole bounds with the
 * background color, then draws a progress-colored rectangle from the left that covers the progress
 * fraction of the width. Alpha and color-filter calls are forwarded to both paints so the two
 * layers stay consistent.
 */
package app.listeners;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class ProgressBarDrawable extends Drawable {
    public float progress = 0;  // fraction of the width filled with the progress color
    public final Paint backgroundPaint = new Paint();
    public final Paint progressPaint;

    public ProgressBarDrawable(int colorBackground, int colorProgress) {

        backgroundPaint.setColor(colorBackground);
        this.progressPaint = new Paint();
        this.progressPaint.setColor(colorProgress);
    }

    @Override
    public final void draw(Canvas canvas) {

        int width = getBounds().width();
        int height = getBounds().height();
        canvas.drawRect(0, 0, width, height, this.backgroundPaint);  // draw background
        // The filled width is truncated to an int. For example, a 200 px width with progress 0.333
        // gives 66 px. Both rectangles start at 0,0 rather than at the bounds' left and top.
        canvas.drawRect(0, 0, (int)(width * this.progress), height, this.progressPaint); // draw progress
    }

    @Override
    public final int getOpacity() {

        // Opacity is always reported as OPAQUE, whatever alpha is set below.
        return PixelFormat.OPAQUE;
    }

    @Override
    public final void setAlpha(int alpha) {

        this.backgroundPaint.setAlpha(alpha);
        this.progressPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {

        this.backgroundPaint.setColorFilter(colorFilter);
        this.progressPaint.setColorFilter(colorFilter);
    }
}
