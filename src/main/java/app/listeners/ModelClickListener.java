package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import store.dynamicapps.aimaven.ImageModelSettingsActivity;
import store.dynamicapps.aimaven.ModelSelectActivity;

/**
 * The four model rows of ModelSelectActivity. Rows 0 and 1 (GPT-4o mini, GPT-4o) return the chat
 * model at once. Rows 2 and 3 (DALL·E 2, DALL·E 3) are for the premium plan only: other plans get
 * the upgrade dialog, premium users go on to ImageModelSettingsActivity, whose result (selectedModel
 * 3 or 4 with imageParameters) upgradeLauncher passes on.
 */
public final class ModelClickListener implements View.OnClickListener {
    public final int mode;
    public final ModelSelectActivity activity;

    public ModelClickListener(ModelSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Chat models go back as 0 and 1 and image models as 3 and 4, so 2 is never sent
                // from here.
                returnChatModel(0);
                break;
            case 1:
                returnChatModel(1);
                break;
            case 2:
                openImageSettings(3);
                break;
            // Any mode above 2 is handled as row 3.
            default:
                openImageSettings(4);
                break;
        }
    }

    private void returnChatModel(int model) {
        Intent intent = new Intent();
        intent.putExtra("selectedModel", model);
        activity.setResult(Activity.RESULT_OK, intent);
        // Finishing right after setResult hands the choice back to the launching screen.
        activity.finish();
    }

    private void openImageSettings(int model) {
        // Same test as the lock labels: a null plan counts as not premium.
        if (!"premium".equalsIgnoreCase(activity.userPlan)) {
            activity.showPremiumDialog();
            return;
        }
        Intent intent = new Intent(activity, ImageModelSettingsActivity.class);
        intent.putExtra("selectedModel", model);
        // Launched through upgradeLauncher so the result reaches its callback rather than this
        // screen finishing here.
        activity.upgradeLauncher.launch(intent);
    }
}
