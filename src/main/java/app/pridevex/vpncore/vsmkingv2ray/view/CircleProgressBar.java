/*
 * Draws a square ring: a full circle in the color at 30% alpha, overlaid by a round-capped arc
 * that starts at the top and sweeps in proportion to progress between min and max. init reads the
 * XML attributes and builds both paints, and onMeasure squares the view and sets the oval bounds.
 * Setters update the fields and paints and then redraw. animateTo and setProgressWithAnimation run
 * an ObjectAnimator on this view with a decelerating interpolator.
 */
package app.pridevex.vpncore.vsmkingv2ray.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.StringDecoder;
import unnamed.StyleableIds;

public class CircleProgressBar extends View {

    /**
     * Inset by half the stroke width in onMeasure so the stroke is not clipped at the view's edge.
     */
    public RectF bounds;
    public Paint backgroundPaint;
    public Paint progressPaint;
    /**
     * In pixels, since both the attribute read and Paint.setStrokeWidth use pixels.
     */
    public float strokeWidth = 4;

    public float progress = 0f;
    public int min = 0;
    public int max = 100;
    /**
     * Canvas angles are measured clockwise from three o'clock, so -90 puts the arc's start at
     * twelve o'clock.
     */
    public int startAngle = -90;
    public int color = 0xFF444444;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Only the alpha channel is scaled: 0xFF444444 with factor 0.3 gives alpha round(255 × 0.3) =
     * round(76.5) = 77, and red, green and blue stay 0x44.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public final void init(Context context, AttributeSet attrs) {
        bounds = new RectF();
        // Any attribute not set in XML keeps the field's default value.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.CIRCLE_PROGRESS_BAR, 0, 0);
        try {
            strokeWidth = a.getDimension(StyleableIds.CIRCLE_STROKE_WIDTH, strokeWidth);
            progress = a.getFloat(StyleableIds.CIRCLE_PROGRESS, progress);
            color = a.getInt(StyleableIds.CIRCLE_COLOR, color);
            min = a.getInt(StyleableIds.CIRCLE_MIN, min);
            max = a.getInt(StyleableIds.CIRCLE_MAX, max);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a read throws.
            a.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(adjustAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Only the progress arc gets round caps, so its two ends are rounded; the background oval
        // is closed and has no ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * With a single target value, the animator starts from the property's current value;
     * setProgressWithAnimation does the same with a fixed 1500 ms duration.
     */
    public void animateTo(float progress, int duration) {
        // We use an object animator here
        ObjectAnimator anim = ObjectAnimator.ofFloat(CircleProgressBar.this, StringDecoder.decode("", ""), progress);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, backgroundPaint);
        // With min 0, max 100 and progress 25, the sweep is 360 × 25 / 100 = 90 degrees, a quarter
        // ring; the division is in float, so max equal to min gives an infinite or NaN sweep, not
        // an exception.
        float angle = 360 * (progress - min) / (max - min);
        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two default sizes is used for both sides: 200 by 150 gives 150 by
        // 150, and a stroke of 4 then gives bounds from 2 to 148.
        int pMin = getSuggestedMinimumHeight();
        int minh = View.getDefaultSize(pMin, heightMeasureSpec);

        pMin = getSuggestedMinimumWidth();
        int minw = View.getDefaultSize(pMin, widthMeasureSpec);

        int min = Math.min(minw, minh);
        setMeasuredDimension(min, min);

        bounds.set(
                0.0f + strokeWidth / 2,
                0.0f + strokeWidth / 2,
                min - strokeWidth / 2,
                min - strokeWidth / 2);
    }

    /**
     * Recomputes the faint background color from the new color as well.
     */
    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(adjustAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    /**
     * Not clamped: progress outside min to max gives a sweep below zero or beyond 360 degrees.
     */
    public void setProgress(float k) {
        this.progress = k;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        // We use an object animator here
        ObjectAnimator anim = ObjectAnimator.ofFloat(CircleProgressBar.this, StringDecoder.decode("", ""), progress);
        anim.setDuration(1500);//ms
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * requestLayout is needed because onMeasure derives the bounds inset from the stroke width.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        requestLayout();
    }
}
