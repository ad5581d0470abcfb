package app.pridevex.vpncore.vsmkingv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.StringDecoder;
import unnamed.StyleableIds;

public class LinearInView extends View {

    public static final int SCALE_FIXED = 0;
    public static final int SCALE_AUTO = 1;

    public static final int DRAW_LINE = 0;
    public static final int DRAW_FILL = 1;
    public static final int DRAW_BOTH = 2;

    // ----------------------------------------
    // Public parameters
    // ----------------------------------------

    // Maximum number of values displayed
    public int maxValues = 10;
    // Line color
    public int lineColor = 0xFF78C257;
    // Line stroke width, in pixels
    public int strokeWidth = (int) dpToPx(3);
    // Fill color
    public int fillColor = 0x8078C257;
    // Animation duration
    public int animDuration = 200; // ms

    // ----------------------------------------
    // Internal parameters
    // ----------------------------------------

    // Scale mode == SCALE_FIXED -> Fixed minimum value
    public float minValue = 0f;
    // Scale mode == SCALE_FIXED -> Fixed maximum value
    public float maxValue = 1f;
    // How measures taken with the device are portrayed
    public int scaleMode = SCALE_FIXED;
    // What to draw
    public int drawMode = DRAW_LINE;

    // ----------------------------------------
    // View drawing parameters
    // ----------------------------------------

    // Paint object for outlining
    public Paint linePaint;
    // Paint object for filling
    public Paint fillPaint;
    //  Actual view measures
    public RectF bounds;

    // ----------------------------------------
    // Internals and variables for calculations
    // ----------------------------------------

    // Displayed values, plus copies from before and after
    // the last addition, to plot new changes smoothly.
    public Queue values;
    public List previousValues;
    public List currentValues;
    // Pixels between consecutive points
    public float xStep = 0;
    // Calculated scale for Y axis
    public float yScale = 0;
    // Animation of new plots
    // [0...1]
    public float animFraction = 1;

    // ----------------------------------------
    // Constructors
    // ----------------------------------------

    public LinearInView(Context context) {
        super(context);
        init();
    }

    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }


    public void addValue(float value) {
        if (scaleMode == SCALE_FIXED && (value < minValue || value > maxValue)) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        // Copy current values as previous values.
        previousValues = copyValues();

        // Add new value
        if (values.size() == maxValues) {
            values.poll();
        }
        values.add(value);

        // Save current values.
        currentValues = copyValues();

        if (scaleMode == SCALE_AUTO) {
            recomputeScale();
        }

        // And start animation
        startAnimation();
    }

    public final Path buildPath(boolean closePath) {
        int offset = strokeWidth / 2;
        float startX = bounds.left;
        float startY = bounds.bottom;
        float prevX = startX;
        float prevY = startY;

        Path path = new Path();
        if (closePath) {
            // Place the start position of drawing off-screen
            // for closed paths.
            path.moveTo(bounds.left, bounds.bottom + offset);
        }

        for (int i = 0; i < currentValues.size(); i++) {

            // The current point to be plotted
            float startValue = (float) previousValues.get(i);
            float endValue = (float) currentValues.get(i);
            float currentValue = startValue + (endValue - startValue) * animFraction;

            float x = bounds.left + i * xStep;
            float y = bounds.bottom - (currentValue - minValue) * yScale;

            if (i == 0) {
                // Just move to start position of view, for open paths,
                // or draw first value for closed paths.
                if (closePath) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
            } else {
                // Compute a smooth curve
                float mid = prevX + (x - prevX) * 0.5f;
                path.cubicTo(mid, prevY, mid, y, x, y);
            }

            prevX = x;
            prevY = y;
        }

        if (closePath) {
            // Move to offscreen position for closed paths
            path.lineTo(bounds.right, bounds.bottom + offset);
        }

        return path;
    }

    public final void computeBounds(int w, int h) {
        int left = getPaddingLeft() + 2 * strokeWidth;
        int top = getPaddingTop() + 2 * strokeWidth;
        int right = w - getPaddingRight() - strokeWidth;
        int bottom = h - getPaddingBottom() - strokeWidth;

        bounds = new RectF(left, top, right, bottom);
    }

    public final void recomputeScale() {
        if (bounds != null) {

            if (scaleMode == SCALE_AUTO) {
                // Recalculate min and max values.
                for (int i = 0; i < currentValues.size(); i++) {
                    float prevValue = (float) previousValues.get(i);
                    float currValue = (float) currentValues.get(i);

                    // On first iteration, init min & max
                    if (i == 0) {
                        minValue = Math.min(currValue, prevValue);
                        maxValue = Math.max(currValue, prevValue);
                    } else {
                        minValue = Math.min(minValue, currValue);
                        maxValue = Math.max(maxValue, currValue);
                        minValue = Math.min(minValue, prevValue);
                        maxValue = Math.max(maxValue, prevValue);
                    }
                }
            }

            // Recalculate X-Step
            xStep = bounds.width() / (maxValues - 1);

            // Recompute scale reference; equal values lie on the bottom line
            yScale = maxValue > minValue ? bounds.height() / (maxValue - minValue) : 0;

        } else {
            // Set measures to zero
            xStep = 0;
            yScale = 0;
        }
    }

    public void reset() {
        initValues();
        invalidate();
    }

    public final List copyValues() {
        return new ArrayList(values);
    }

    public final void readAttributes(AttributeSet attrs) {
        // Attributes
        TypedArray a =
                getContext()
                        .getTheme()
                        .obtainStyledAttributes(attrs, StyleableIds.LINEAR_IN_VIEW, 0, 0);
        // Scale mode
        scaleMode = a.getInteger(StyleableIds.LINEAR_SCALE_MODE, scaleMode);

        // Line color
        lineColor = a.getColor(StyleableIds.LINEAR_LINE_COLOR, lineColor);

        // Fill color
        fillColor = a.getColor(StyleableIds.LINEAR_FILL_COLOR, fillColor);

        // Stroke width
        strokeWidth = a.getDimensionPixelSize(StyleableIds.LINEAR_STROKE_WIDTH, strokeWidth);

        // Draw mode
        drawMode = a.getInteger(StyleableIds.LINEAR_DRAW_MODE, drawMode);

        if (scaleMode == SCALE_FIXED) {
            // Minimum fixed value
            minValue = a.getFloat(StyleableIds.LINEAR_MIN_VALUE, 0);

            // Maximum fixed value
            maxValue = a.getFloat(StyleableIds.LINEAR_MAX_VALUE, 1);
        }

        // Maximum number of values
        int defValues = isInEditMode() ? 3 : 10;
        maxValues = a.getInteger(StyleableIds.LINEAR_MAX_VALUES, defValues);

        // Animation duration
        animDuration = a.getInteger(StyleableIds.LINEAR_ANIM_DURATION, 200);

        // Check invalid parameters
        if (maxValues < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        a.recycle();
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void fillAlternating() {
        values = new ConcurrentLinkedQueue();
        for (int i = 0; i < maxValues; i++) {
            if (i % 2 == 0) {
                values.add(minValue);
            } else {
                values.add(maxValue);
            }
        }
    }

    public final void fillFlat() {
        values = new ConcurrentLinkedQueue();
        for (int i = 0; i < maxValues; i++) {
            values.add(minValue);
        }
    }


    public final void initValues() {
        // Alternating min/max values in the layout editor,
        // flat minimum values otherwise.
        if (isInEditMode()) {
            fillAlternating();
        } else {
            fillFlat();
        }

        previousValues = copyValues();
        currentValues = copyValues();
    }

    public final void initPaints() {
        // Init line paint
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        if (drawMode == DRAW_LINE) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }
        linePaint.setStrokeWidth(strokeWidth);

        // Init fill paint
        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void init() {
        // Paints
        initPaints();

        // Initial points
        initValues();
    }

    public final void startAnimation() {
        ValueAnimator animation = ValueAnimator.ofFloat(0f, 1f);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearInView.this.animFraction = (Float) animation.getAnimatedValue();

                // invalidate the view
                invalidate();
            }
        });

        animation.setDuration(animDuration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!values.isEmpty()) {

            // Draw once these are ready
            if (drawMode == DRAW_FILL || drawMode == DRAW_BOTH) {
                Path fillPath = buildPath(true);
                canvas.drawPath(fillPath, fillPaint);
            }

            if (drawMode == DRAW_LINE || drawMode == DRAW_BOTH) {
                // Draw the path
                Path strokePath = buildPath(false);
                canvas.drawPath(strokePath, linePaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        computeBounds(w, h);
        recomputeScale();
    }


    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        recomputeScale();
        initValues();
    }

    public void setMaximumNumberOfValues(int maxValue) {
        // Check invalid parameters
        if (maxValue < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        this.maxValues = maxValue;
        recomputeScale();
        initValues();
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        recomputeScale();
        initValues();
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        recomputeScale();
        initValues();
    }
}
