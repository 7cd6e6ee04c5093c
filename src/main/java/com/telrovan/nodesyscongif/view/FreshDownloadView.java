/*
 * Draws a light grey ring with a blue arc over it whose sweep follows the stored progress,
 * starting at the top. setProgress stores the value and requests a redraw.
 */
package com.telrovan.nodesyscongif.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress it is given (0 to 100).
 */
public class FreshDownloadView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public FreshDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp, converted to pixels for this screen.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        // Copies the style and stroke width from the track paint, so only the colour differs.
        progressPaint.set(trackPaint);
        progressPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is 12 o'clock, and progress × 3.6 turns a percent into degrees, so 50 sweeps
        // 180 degrees and 100 a full circle.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, progressPaint);
    }
}
