package app.listeners;

import store.dynamicapps.aimaven.PrivacyAndTOS;

/**
 * This class represents the logic the post a scroll operation to the PrivacyAndTOS activity.
 *
 */
public final class PrivacyScrollRunnable implements Runnable {
    /**
     * The operation code that tells the Runnable what to do with the activity.
     */
    public final int mode;
    /**
     * The instance of the calling activity.
     */
    public final PrivacyAndTOS activity;

    /**
     * The constructor inializes the final instance code.
     * @param activity The instance of the calling activity.
     * @param mode The operation code that tells this object what to do with the activity.
     */
    public PrivacyScrollRunnable(final PrivacyAndTOS activity, final int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(mode) {
            case 0 -> {
                if(activity.webView != null) {
                    // Mode 0 schedules a scroll after 1 second and the activity's finish after 5
                    // seconds.
                    activity.webView.postDelayed(new PrivacyScrollRunnable(activity,1),1_000L);
                    activity.webView.postDelayed(new PrivacyScrollRunnable(activity,2),5_000L);
                }
            }
            case 1 -> {
                // Each run scrolls down 1000 pixels once; it does not repeat.
                activity.webView.scrollBy(0, 1_000);
            }
            default -> {
                // Every mode other than 0 and 1 ends the activity.
                activity.finish();
            }
        }
    }
}
