/*
 * Callers build one with a kind, the screen object and a flag, and run it on the UI thread; run
 * then casts target by kind and sets either the button look or the overlay visibility. A value of
 * true means visible or enabled, and false means gone or disabled.
 */
package runnables;

import android.view.View;

import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.FreePlanSubscription;
import store.dynamicapps.aimaven.ManageSubscriptionActivity;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SettingsActivity;
import store.dynamicapps.aimaven.SignInActivity;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Applies one on/off UI state on the UI thread; kind picks the screen target is cast to. Kind 1 is
 * AttachFileActivity's accept button, and every other kind shows or
 * hides a screen's loading overlay together with its progress spinner.
 */
public final class UiRunnable implements Runnable {
    /**
     * Kind must match the type of target, because each case casts target without checking. Kinds
     * with no case, such as 4, 6 or anything above 11, make run do nothing.
     */
    public final int kind;
    public final Object target;
    public final boolean value;

    public UiRunnable(int kind, Object target, boolean value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // GONE rather than INVISIBLE, so a hidden overlay also takes no layout space. Every
        // overlay case uses this value; kind 1 ignores it.
        int visibility = value ? View.VISIBLE : View.GONE;
        // A target whose type differs from its kind's case fails at the cast with a
        // ClassCastException.
        switch (kind) {
            case 1: {
                // The accept button takes the enabled or greyed-out look, as the web URL button
                // does in AttachFileButtonRunnable.
                AttachFileActivity activity = (AttachFileActivity) target;
                activity.acceptButton.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(),
                        value ? R.drawable.attach_file_activity_button_layout : R.drawable.attach_file_activity_button_disabled_layout, null));
                // Clickability follows value, so the greyed-out button also stops taking taps. The
                // background alone would only change its look.
                activity.acceptButton.setClickable(value);
                break;
            }
            case 2: {
                ChatActivity activity = (ChatActivity) target;
                // The overlay and its spinner always get the same visibility, so they show and
                // hide as a pair.
                activity.overlayView.setVisibility(visibility);
                activity.loadingProgressBar.setVisibility(visibility);
                break;
            }
            case 3: {
                ChatFragment fragment = (ChatFragment) target;
                fragment.overlayView.setVisibility(visibility);
                fragment.loadingProgressBar.setVisibility(visibility);
                break;
            }
            case 5: {
                FreePlanSubscription activity = (FreePlanSubscription) target;
                activity.overlayView.setVisibility(visibility);
                // Here, as in the SettingsActivity and SignInActivity cases, the spinner field is
                // progressBar rather than loadingProgressBar; the logic is the same.
                activity.progressBar.setVisibility(visibility);
                break;
            }
            case 7: {
                ManageSubscriptionActivity activity = (ManageSubscriptionActivity) target;
                activity.overlayView.setVisibility(visibility);
                activity.loadingProgressBar.setVisibility(visibility);
                break;
            }
            case 8: {
                SettingsActivity activity = (SettingsActivity) target;
                activity.overlayView.setVisibility(visibility);
                activity.progressBar.setVisibility(visibility);
                break;
            }
            case 9: {
                SignInActivity activity = (SignInActivity) target;
                activity.overlayView.setVisibility(visibility);
                activity.progressBar.setVisibility(visibility);
                break;
            }
            case 10: {
                SubscribeDialogFragment fragment = (SubscribeDialogFragment) target;
                fragment.overlayView.setVisibility(visibility);
                fragment.loadingProgressBar.setVisibility(visibility);
                break;
            }
            case 11: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                activity.overlayView.setVisibility(visibility);
                activity.loadingProgressBar.setVisibility(visibility);
                break;
            }
        }
    }
}
