/*
 * Re-exports the generated R.styleable attribute arrays and index constants, so the custom views
 * read their XML attributes through shorter names.
 */
package unnamed;

/** The styleables of CircleProgressBar and LinearInView (res/values/attrs.xml) under the names the views use. */
public final class StyleableIds {
    /**
     * Pass this array to obtainStyledAttributes; the CIRCLE_ indices below are positions in the
     * TypedArray it returns, and mean nothing with any other array.
     */
    public static final int[] CIRCLE_PROGRESS_BAR = R.styleable.CircleProgressBar;
    public static final int CIRCLE_STROKE_WIDTH = R.styleable.CircleProgressBar_circleStrokeWidth;
    public static final int CIRCLE_PROGRESS = R.styleable.CircleProgressBar_circleProgress;
    public static final int CIRCLE_COLOR = R.styleable.CircleProgressBar_circleColor;
    public static final int CIRCLE_MIN = R.styleable.CircleProgressBar_circleMin;
    public static final int CIRCLE_MAX = R.styleable.CircleProgressBar_circleMax;

    /**
     * The same pairing holds here: the LINEAR_ indices only index a TypedArray obtained with
     * LINEAR_IN_VIEW. Adding an attribute to the styleable shifts the generated indices on
     * rebuild, and these fields pick that up.
     */
    public static final int[] LINEAR_IN_VIEW = R.styleable.LinearInView;
    public static final int LINEAR_SCALE_MODE = R.styleable.LinearInView_linearScaleMode;
    public static final int LINEAR_LINE_COLOR = R.styleable.LinearInView_linearLineColor;
    public static final int LINEAR_FILL_COLOR = R.styleable.LinearInView_linearFillColor;
    public static final int LINEAR_STROKE_WIDTH = R.styleable.LinearInView_linearStrokeWidth;
    public static final int LINEAR_DRAW_MODE = R.styleable.LinearInView_linearDrawMode;
    public static final int LINEAR_MIN_VALUE = R.styleable.LinearInView_linearMinValue;
    public static final int LINEAR_MAX_VALUE = R.styleable.LinearInView_linearMaxValue;
    public static final int LINEAR_MAX_VALUES = R.styleable.LinearInView_linearMaxValues;
    public static final int LINEAR_ANIM_DURATION = R.styleable.LinearInView_linearAnimDuration;
}
