/*
 * Dispatches clicks on the settings screen by mode: data controls, closing, sign-out,
 * subscription, free plan, and the terms or privacy pages. Several modes log a "select_item" event
 * through the activity's analytics before starting another activity. Sign-out either hands off to
 * the sign-in client's signOut task or, with no client, clears the stored account keys from the
 * "data" preferences. These are the same preferences ApiAuthenticator reads credentials from.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.tasks.Task;

import store.dynamicapps.aimaven.DataControlsActivity;
import store.dynamicapps.aimaven.FreePlanSubscription;
import store.dynamicapps.aimaven.PrivacyAndTOS;
import store.dynamicapps.aimaven.SettingsActivity;
import store.dynamicapps.aimaven.SubscriptionActivity;

public final class SettingsClickListener implements View.OnClickListener {

    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {

            case 0: {
                Bundle params = new Bundle();
                params.putString("item_list_id", "data_controls_settings_click");
                params.putString("item_name", "data_controls_button_onclick");

                // The event is logged before the new screen is started, so it is recorded even if
                // the launch throws.
                activity.analytics.logEvent("select_item", params);

                Intent intent = new Intent(activity.getApplicationContext(), DataControlsActivity.class);
                activity.startActivity(intent);
                break;
            }

            case 1: {
                activity.finish();
                break;
            }

            case 2: {
                if (activity.signInClient != null) {
                    // ResponseDispatcher with mode 4 receives the task's completion; this branch
                    // itself neither closes the screen nor touches the preferences.
                    Task<?> signOutTask = activity.signInClient.signOut();

                    signOutTask.addOnCompleteListener(
                            new ResponseDispatcher(this, 4));

                } else {
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        activity.signOutButton.setVisibility(View.GONE);
                        activity.userInfoLayout.setVisibility(View.GONE);
                        // Removing username and password means ApiAuthenticator can no longer
                        // build credentials from them, so the next challenge falls back to Google
                        // sign-in.
                        SharedPreferences prefs =
                                activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        // Each key is removed only when present, and apply updates the in-memory
                        // preferences at once while writing them to disk in the background.
                        if (prefs.getString("userId", null) != null) {
                            editor.remove("userId");
                        }
                        if (prefs.getString("providerId", null) != null) {
                            editor.remove("providerId");
                        }
                        if (prefs.getString("username", null) != null) {
                            editor.remove("username");
                        }
                        if (prefs.getString("password", null) != null) {
                            editor.remove("password");
                        }

                        editor.apply();
                    }
                    // Runs even when activityRef is null or cleared, in which case the views and
                    // preferences are left as they were.
                    activity.finish();
                }
                break;
            }


            case 3: {
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    Intent intent;

                    // A null plan is normalised to "free". Both branches log the same event and
                    // open SubscriptionActivity, so the plan value only changes the stored field.
                    if (activity.plan == null || "free".equalsIgnoreCase(activity.plan)) {
                        activity.plan = "free";

                        Bundle params = new Bundle();
                        params.putString("item_list_id", "subscription_button_settings_click");
                        params.putString("item_name", "subscription_button_onclick");

                        activity.analytics.logEvent("select_item", params);

                        intent = new Intent(activity.activityRef.get(), SubscriptionActivity.class);

                    } else {
                        Bundle params = new Bundle();
                        params.putString("item_list_id", "subscription_button_settings_click");
                        params.putString("item_name", "subscription_button_onclick");

                        activity.analytics.logEvent("select_item", params);

                        intent = new Intent(activity.activityRef.get(), SubscriptionActivity.class);
                    }

                    activity.startActivity(intent);
                }
                break;
            }

            case 4: {
                Bundle params = new Bundle();
                params.putString("item_list_id", "free_plan_button_settings_click");
                params.putString("item_name", "free_plan_button_onclick");

                activity.analytics.logEvent("select_item", params);

                Intent intent = new Intent(activity.getApplicationContext(), FreePlanSubscription.class);
                activity.startActivity(intent);
                break;
            }

            case 5: {
                // The terms page opens only when isFirebaseTestLab returns false for this
                // activity; otherwise the click does nothing.
                if (!SettingsActivity.isFirebaseTestLab(activity)) {
                    Intent intent = new Intent(activity.getApplicationContext(), PrivacyAndTOS.class);
                    intent.putExtra("type", "TOS");
                    activity.startActivity(intent);
                }
                break;
            }

            // Every mode above 5, and any negative mode, lands here and opens the privacy page
            // under the same test-lab rule.
            default: {
                if (!SettingsActivity.isFirebaseTestLab(activity)) {
                    Intent intent = new Intent(activity.getApplicationContext(), PrivacyAndTOS.class);
                    intent.putExtra("type", "Privacy");
                    activity.startActivity(intent);
                }
                break;
            }
        }
    }
}
