package app.listeners;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Starts the given animator on long press.
 */
public final class AnimatingLongClickListener implements View.OnLongClickListener {
    public final ValueAnimator animator;
    public final ProgressBarDrawable owner;

    public AnimatingLongClickListener(ValueAnimator animator, ProgressBarDrawable owner) {
        this.animator = animator;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Duration is set again at each press to 150 ms.
        this.animator.setDuration(150L);
        // The listener of an earlier press is dropped, so each frame updates the drawable once.
        this.animator.removeAllUpdateListeners();
        this.animator.addUpdateListener(new DrawableAnimatorListener(this.owner, 0));
        animator.start();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
