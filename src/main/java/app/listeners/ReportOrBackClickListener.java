package app.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import store.dynamicapps.aimaven.FreePlanSubscription;
import store.dynamicapps.aimaven.R;

/**
 * Click handlers of two screens: kind 5 is the menu button of an assistant message (the report
 * dialog), kind 7 the back arrow of the free plan screen. ModerationClickListener reads the target
 * back.
 */
public final class ReportOrBackClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ReportOrBackClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Every kind other than 5 takes the default branch and casts target to
        // FreePlanSubscription, so kind and target must be paired.
        switch (this.kind) {
            case 5: {
                // Asks before the thread is sent to content moderation; the Report button hands
                // over to ModerationClickListener 0, which posts the request.
                ChatMessageAdapter adapter = (ChatMessageAdapter) this.target;
                // The dialog needs a live activity context; with the reference unset or cleared,
                // the click does nothing.
                if (adapter.activity.activityRef == null || adapter.activity.activityRef.get() == null) {
                    return;
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(adapter.activity.activityRef.get());
                // Same background colour as the delete-account error dialog in UiActionRunnable.
                builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                builder.setTitle("Report content");
                builder.setMessage("Report this response as inappropriate?");
                builder.setPositiveButton("Report", new ModerationClickListener(this, 0));
                builder.setNegativeButton(adapter.activity.getResources().getString(R.string.cancel), new ModerationClickListener(this, 1));
                builder.create().show();
                return;
            }
            default:
                // Kind 7: FreePlanSubscription's back arrow.
                ((FreePlanSubscription) this.target).finish();
                return;
        }
    }
}
