/*
 * Moves a bitmap copy of a view over the screen, for a drag or reveal effect. start copies the
 * view's image and size into the overlay and records the view's centre. It then places the overlay
 * either by animating an offset to zero or by keeping a fixed delta from the touch point.
 * setPosition follows later touch coordinates, and animateTo slides the overlay back to another
 * view. All positions are kept as centre coordinates and turned into a top-left position by
 * applyPosition.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class RevealAnimator {

    public View overlay;

    public boolean animateX = true;
    public boolean animateY = true;
    /**
     * Extra displacement added on top of currentX and currentY. start animates it from the view's
     * position toward zero.
     */
    public float offsetX;
    public float offsetY;
    public float baseOffsetX;
    public float baseOffsetY;
    public float startX;
    public float startY;
    /**
     * The overlay's centre before offsets are applied.
     */
    public float currentX;
    public float currentY;
    /**
     * The fixed distance between the touch point and the overlay centre. Without animation it is
     * set so the overlay keeps its grab position under the finger.
     */
    public float deltaX;
    public float deltaY;
    public View target;
    public boolean animate = true;

    public RevealAnimator(final Context c) {
        overlay = new View(c);
        reset();
    }

    public boolean isAnimateX() {
        return animateX;
    }

    public boolean isAnimateY() {
        return animateY;
    }

    /**
     * Computes the target's centre the same way start does. It then animates from the current
     * centre to that centre over 250 ms with a decelerating curve. The listener is told when the
     * animation ends.
     */
    public void animateTo(final View target, final AnimatorListenerAdapter listener) {
        onPreLayout(overlay);

        float dm = (overlay.getMeasuredWidth() - target.getMeasuredWidth()) / 2.0F;
        float targetXRight = target.getX() - dm + overlay.getMeasuredWidth() / 2.0F;

        dm = (overlay.getMeasuredHeight() - target.getMeasuredHeight()) / 2.0F;
        float targetYBottom = target.getY() - dm + overlay.getMeasuredHeight() / 2.0F;

        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), currentX, targetXRight);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), currentY, targetYBottom);

        final ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
        o.setInterpolator(new DecelerateInterpolator());
        o.setDuration(250);
        o.addListener(listener);

        o.start();

    }

    public void copyBackground(final View view, final View target) {
        // Draws the view at its current width and height into an ARGB_8888 bitmap. A view with
        // zero width or height makes createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        target.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }

    public void copySize(final View view, final View toView) {
        // Exact measure specs give the overlay a measured size right away, so the centre maths in
        // start can use it before any layout pass.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        toView.setLayoutParams(lp);
        toView.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    public View getOverlay() {
        return overlay;
    }

    public float getX() {
        return currentX;
    }

    public float getY() {
        return currentY;
    }

    /**
     * Empty hook, called in start after the overlay has its size.
     */
    public void onMeasured(final View view) {

    }

    /**
     * Empty hook, called at the beginning of animateTo.
     */
    public void onPreLayout(final View view) {

    }

    public void reset() {
        overlay.setVisibility(View.GONE);
        target = null;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(final boolean animate) {
        this.animate = animate;
    }

    public void setOffsetY(final float offsetY) {
        this.offsetY = offsetY;
        applyPosition();
    }

    public void setOffsetX(final float offsetX) {
        this.offsetX = offsetX;
        applyPosition();
    }

    public void setAnimateX(final boolean animateX) {
        this.animateX = animateX;
    }

    public void setAnimateY(final boolean animateY) {
        this.animateY = animateY;
    }

    /**
     * Example with animateX true: deltaX -10 and a touch at x 150 give currentX 140. When an axis
     * is not animated, it stays pinned to the start centre and the overlay is placed directly,
     * because applyPosition then skips that axis.
     */
    public void setPosition(final float x, final float y) {
        if (animateX) {
            currentX = x + deltaX;
        } else {
            currentX = startX;
            overlay.setX(currentX - overlay.getMeasuredWidth() / 2.0F);
        }
        if (animateY) {
            currentY = y + deltaY;
        } else {
            currentY = startY;
            overlay.setY(currentY - overlay.getMeasuredHeight() / 2.0F);
        }

        applyPosition();
    }

    public final void show() {
        overlay.setVisibility(View.VISIBLE);
    }

    public void start(final View view, final float x, final float y) {
        show();
        target = view;
        copyBackground(view, overlay);
        copySize(view, overlay);
        onMeasured(overlay);
        // After copySize the overlay and the view measure the same, so d is 0 here. For example, a
        // view at x 100 with width 40 gives startX 120, its centre.
        float d = (overlay.getMeasuredWidth() - view.getMeasuredWidth()) / 2.0F;
        startX = view.getX() - d + overlay.getMeasuredWidth() / 2.0F;
        d = (overlay.getMeasuredHeight() - view.getMeasuredHeight()) / 2.0F;
        startY = view.getY() - d + overlay.getMeasuredHeight() / 2.0F;

        if (animate) {
            // set position to current x,y and offset 0
            deltaX = 0;
            deltaY = 0;
            setPosition(x, y);
            // Together with deltaX 0, this offset puts the overlay back over the view even though
            // currentX is the touch point.
            setOffsetX(startX - x);
            setOffsetY(startY - y);
            // animate offset to 0
            final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), offsetX, 0);
            final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), offsetY, 0);

            final ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
            o.setInterpolator(new DecelerateInterpolator());
            o.setDuration(250);
            o.start();
        } else {
            // Example: startX 120 and a touch at x 130 give deltaX -10, so the overlay stays
            // centred on the view and then follows the finger.
            deltaX = startX - x;
            deltaY = startY - y;
            setPosition(x, y);
        }

    }

    public final void applyPosition() {
        if (animateX) {
            // Turns centre coordinates into a left edge. Example: currentX 120 with zero offsets
            // and width 40 gives setX(100).
            overlay.setX(currentX + baseOffsetX + offsetX - overlay.getMeasuredWidth() / 2.0F);
        }
        if (animateY) {
            overlay.setY(currentY + baseOffsetY + offsetY - overlay.getMeasuredHeight() / 2.0F);
        }

        overlay.invalidate();
    }

}
