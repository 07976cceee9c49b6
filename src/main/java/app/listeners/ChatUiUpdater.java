/*
 * Runs one UI change on the chat screen, and mode picks which: 0 enables and 1 disables the voice
 * button, tinting its label and icon with color. Mode 2 refreshes the one adapter row at the
 * position held in color. Any other mode shows an upgrade or credits dialog chosen by the status
 * code held in color. The dialog is built on the activity's weakly held context, and its buttons
 * use ChatDialogListener modes 2 and 3.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;

import store.dynamicapps.aimaven.ChatActivity;

public final class ChatUiUpdater implements Runnable {

    /**
     * One int carries three meanings: a color for modes 0 and 1, an adapter position for mode 2,
     * and a status code for the dialog mode.
     */
    public final int color;
    public final int mode;
    public final ChatActivity activity;

    public ChatUiUpdater(final ChatActivity activity, final int color, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.color = color;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final ChatActivity local = this.activity;
                local.voiceButton.setEnabled(true);
                local.voiceTextView.setTextColor(this.color);
                local.voiceImageView.setImageTintList(ColorStateList.valueOf(this.color));
                return;
            case 1:
                final ChatActivity chatActivity = this.activity;
                chatActivity.voiceButton.setEnabled(false);
                chatActivity.voiceTextView.setTextColor(this.color);
                chatActivity.voiceImageView.setImageTintList(ColorStateList.valueOf(this.color));
                return;
            case 2:
                final ChatActivity adapterActivity = this.activity;
                final androidx.recyclerview.widget.RecyclerView.Adapter holder = adapterActivity.adapter;
                // A null adapter skips the refresh instead of failing.
                if (holder != null) {
                    // Only one item is rebound; for example, a color value of 4 refreshes row 4
                    // alone.
                    holder.notifyItemRangeChanged(this.color, 1);
                }
                return;
            default:
                final String titleText;
                final String messageText;
                final int state = this.color;
                final ChatActivity dialogActivity = this.activity;
                // Only 600, 700, 800, 900 and 1000 produce a dialog: 600, 800 and 1000 get a
                // credits title and 700 and 900 a plan-feature title. Any other value returns
                // without showing anything.
                if (state == 600) {
                    titleText = "Insufficient credits";
                    messageText = "Looks like you've run out of credits on your free trial. Upgrade to our Standard or Premium plan to continue enjoying uninterrupted access to all our features.";
                } else if (state == 700) {
                    titleText = "Feature not available";
                    messageText = "This feature is exclusive to our Premium plan. Elevate your experience and unlock all our premium features by upgrading now.";
                } else if (state == 800) {
                    titleText = "Insufficient credits";
                    messageText = "You've used up your credits for this period. You can purchase more credits now.";
                } else if (state == 900) {
                    titleText = "Feature not available";
                    messageText = "This feature is exclusive to our Premium plan. Upgrade now to unlock this and other premium features";
                } else if (state == 1000) {
                    titleText = "Insufficient credits";
                    messageText = "You've used up your credits for this period. You can purchase more credits now.";
                } else {
                    return;
                }
                // Codes 800 and 1000 get a button to buy more credits; 600, 700 and 900 get an
                // upgrade button.
                final String positiveText = state != 800 && state != 1000 ? "Upgrade now" : "Get more credits";
                // The dialog needs a Context, taken from the activity's weak reference.
                final Context ctxRef = (Context)dialogActivity.activityRef.get();
                final com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(ctxRef);
                dialogBuilder.setTitle(titleText);
                dialogBuilder.setMessage(messageText);
                dialogBuilder.setNegativeButton("Maybe later", new ChatDialogListener(dialogActivity, 3));
                dialogBuilder.setPositiveButton(positiveText, new ChatDialogListener(dialogActivity, 2));
                final Dialog dialog = dialogBuilder.create();
                // The show listener is attached before show() so it runs when the dialog first
                // appears.
                dialog.setOnShowListener(new ChatDialogButtonColorListener(1));
                dialog.show();
                return;
        }
    }
}
