/*
 * Draws a progress ring: a grey full circle, a blue arc sized by mProgress out of mMax, and the
 * integer percentage in the centre. Both setters clamp their value and then request a redraw with
 * postInvalidate.
 */
package com.prinoro.common.customview.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prinoro.smart.R;

/**
 * A ring that fills clockwise with the progress, the percentage in its middle. setProgress may be
 * called from any thread; values past max are shown full.
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private volatile int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        // A non-positive max becomes 1, so the divisions in onDraw never divide by zero; the
        // progress is then cut down to the new max.
        mMax = max > 0 ? max : 1;
        mProgress = Math.min(mProgress, mMax);
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamped into 0..mMax, e.g. 150 with max 100 stores 100, and -5 stores 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        // Subtracting the full stroke from half the shorter side keeps the ring's outer edge
        // inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(getResources().getColor(R.color.gray_line));
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(getResources().getColor(R.color.ocu_blue));
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        // Starts at -90 degrees, the top; progress 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setTextSize(r / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Integer division gives whole percents, e.g. 1 of 3 shows 33%; moving the baseline down
        // by r/6 roughly centres the text vertically.
        canvas.drawText(100 * mProgress / mMax + "%", cx, cy + r / 6, mPaint);
    }
}
