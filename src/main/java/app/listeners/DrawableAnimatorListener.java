/*
 * Copies each animation frame's Float value into a ProgressBarDrawable's progress field and
 * invalidates the drawable so it redraws at that value.
 */
package app.listeners;

import android.animation.ValueAnimator;

public final class DrawableAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final ProgressBarDrawable drawable;

    public DrawableAnimatorListener(ProgressBarDrawable drawable, int kind) {
        this.kind = kind;
        this.drawable = drawable;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int kind = this.kind;
        ProgressBarDrawable drawable = this.drawable;
        // Both kinds do the same work, so kind has no effect on the outcome.
        switch (kind) {
            case 0:
                // The animator must produce Float values, for example one built with ofFloat, or
                // this cast fails.
                drawable.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                drawable.invalidateSelf();
                return;
            default:
                drawable.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                drawable.invalidateSelf();
                return;
        }
    }
}
