/*
 * Handles taps on ManageSubscriptionActivity by kind. Kind 0 closes the screen. Kind 1 builds a
 * fresh non-cancelable dialog explaining that purchases are managed from the Play Store account
 * used to buy them. Kind 2 and any other kind show the activity's single BuyCreditDialogFragment
 * under the tag "manage_subscription", creating it on first use.
 */
package app.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import store.dynamicapps.aimaven.BuyCreditDialogFragment;
import store.dynamicapps.aimaven.ManageSubscriptionActivity;
import store.dynamicapps.aimaven.R;

public final class ManageSubscriptionClickListener implements View.OnClickListener {

    public final int kind;
    public final ManageSubscriptionActivity activity;

    public ManageSubscriptionClickListener(ManageSubscriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                // Detaches the previously inflated view, if any, from its parent before the field
                // is overwritten with a new inflation.
                if (activity.playStoreInfoView.getParent() != null) {
                    ((ViewGroup) activity.playStoreInfoView.getParent()).removeView(activity.playStoreInfoView);
                }

                // Inflating with a null parent returns the layout's root view unattached, and
                // setView then places it in the dialog.
                activity.playStoreInfoView = activity.getLayoutInflater().inflate(R.layout.playstore_info_layout, null);
                TextView infoText = activity.playStoreInfoView.findViewById(R.id.infoText);
                infoText.setText("Important: Your purchase is active, and payments are processed through the Google Play Store account used at the time of your subscription purchase. This may be different from the account currently signed into this app. To manage your purchase, please use the Google Play Store account that was used to purchase it.");
                com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
                dialogBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                dialogBuilder.setView(activity.playStoreInfoView);
                // The two buttons share DialogButtonListener and differ only by kind: 1 for close
                // and 0 for accept.
                dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.close), new DialogButtonListener(activity, 1));
                dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.accept), new DialogButtonListener(activity, 0));
                // Back presses and outside taps do not dismiss it, so the dialog ends only through
                // its buttons.
                dialogBuilder.setCancelable(false);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
                // The show listener is set before show(), so it is in place when the dialog first
                // appears.
                dialog.setOnShowListener(new DialogButtonColorListener(dialog, 3));
                dialog.show();
                break;
            case 2:
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    androidx.fragment.app.FragmentActivity fragmentActivity = (androidx.fragment.app.FragmentActivity) activity.activityRef.get();

                    // show() commits a fragment transaction, which would throw once state is
                    // saved. So nothing is shown while the activity is finishing, destroyed or
                    // past saving state.
                    if (!fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed() && !fragmentActivity.getSupportFragmentManager().isStateSaved()) {
                        // One instance is kept on the activity and reused on later taps.
                        if (activity.buyCreditDialog == null) {
                            activity.buyCreditDialog = new BuyCreditDialogFragment();
                        }

                        activity.buyCreditDialog.show(fragmentActivity.getSupportFragmentManager(), "manage_subscription");
                    }
                }

                break;
            // The default branch repeats kind 2 exactly.
            default:
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    androidx.fragment.app.FragmentActivity fragmentActivity = (androidx.fragment.app.FragmentActivity) activity.activityRef.get();

                    if (!fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed() && !fragmentActivity.getSupportFragmentManager().isStateSaved()) {
                        if (activity.buyCreditDialog == null) {
                            activity.buyCreditDialog = new BuyCreditDialogFragment();
                        }

                        activity.buyCreditDialog.show(fragmentActivity.getSupportFragmentManager(), "manage_subscription");
                    }
                }

                break;
        }
    }

}
