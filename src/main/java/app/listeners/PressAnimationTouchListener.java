package app.listeners;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drives a short press highlight on a progress drawable while the view is held.
 */
public final class PressAnimationTouchListener implements View.OnTouchListener {
    public final ValueAnimator animator;
    public final ProgressBarDrawable drawable;

    public PressAnimationTouchListener(ValueAnimator valueAnimator, ProgressBarDrawable progressBarDrawable) {
        this.animator = valueAnimator;
        this.drawable = progressBarDrawable;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        ProgressBarDrawable progressBarDrawable = this.drawable;
        ValueAnimator valueAnimator = this.animator;
        // On release or cancel, stop the animation and clear progress to 0 so the
        // highlight disappears.
        if (action == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            progressBarDrawable.progress = 0.0f;
            progressBarDrawable.invalidateSelf();
            // Returns false on every action so the view still gets its normal click handling.
            return false;
        } else if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        } else {
            // On press, a 25 ms run. A new update listener is added on each press and
            // replaces the one of the press before.
            valueAnimator.setDuration(25);
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.addUpdateListener(new DrawableAnimatorListener(progressBarDrawable, 1));
            valueAnimator.start();
            return false;
        }
    }
}
