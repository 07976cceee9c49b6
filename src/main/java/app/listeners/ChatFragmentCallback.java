/*
 * Handles the HTTP replies for ChatFragment's two server checks, chosen by kind. Kind 0 reads a
 * session reply: on 200 with userId and providerId it stores both ids in prefs and calls
 * fetchSubscription, while any other outcome clears the ids, opens SignInActivity and finishes the
 * activity. Every other kind reads a subscription reply: it derives planType from the products
 * list, publishes it through the view model, shows the status on the UI thread and decides whether
 * to show, dismiss or count toward the subscribe dialog. Failures on this path hide the overlay,
 * clear the stored ids and send the user to sign-in.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.SignInActivity;
import store.dynamicapps.aimaven.SubscribeDialogFragment;

/**
 * Each instance answers one request and reaches prefs, the activity reference, the launchers and
 * the view model through the fragment it was built with.
 */
public final class ChatFragmentCallback implements okhttp3.Callback {

    /**
     * Selects which reply this callback parses: 0 for the session check, anything else for the
     * subscription check.
     */
    public final int kind;
    public final ChatFragment fragment;

    public ChatFragmentCallback(ChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

        okhttp3.ResponseBody responseBody = response.body();
        int statusCode = response.code();
        switch (kind) {
            case 0:
                if (statusCode == 200) {

                    try {
                        // string() reads the whole body once. A body that isn't a JSON object, or
                        // that lacks either id, throws JSONException and takes the sign-out path
                        // below.
                        String responseText = responseBody.string();
                        JSONObject jsonObject = new JSONObject(responseText);
                        String userId = jsonObject.getString("userId");
                        String providerId = jsonObject.getString("providerId");
                        SharedPreferences.Editor editor = fragment.prefs.edit();
                        editor.putString("userId", userId);
                        editor.putString("providerId", providerId);
                        editor.apply();
                        // The ids are queued with apply() before the subscription lookup starts,
                        // so that request can read them back from prefs.
                        fragment.fetchSubscription();
                    } catch (JSONException e) {
                        // A malformed 200 reply is treated like a rejected session, and the stored
                        // ids are dropped so no stale id stays in prefs.
                        if (fragment.prefs != null) {
                            SharedPreferences.Editor editor = fragment.prefs.edit();
                            editor.remove("userId");
                            editor.remove("providerId");
                            editor.apply();
                        }

                        // SignInActivity is launched before the hosting activity is finished. If
                        // the reference or launcher is missing, the activity is still finished
                        // through getActivity() without opening sign-in.
                        if (fragment.activityRef != null && fragment.activityRef.get() != null && fragment.signInLauncher != null) {
                            Intent intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                            fragment.signInLauncher.launch(intent);
                            Activity activity = (Activity) fragment.activityRef.get();
                            activity.finish();
                        } else {
                            if (fragment.getActivity() != null) {
                                Activity activity = fragment.getActivity();
                                activity.finish();
                            }
                        }
                    }
                } else {
                    // Any status other than 200, such as 401 or 500, clears the ids and signs out
                    // the same way.
                    if (fragment.prefs != null) {
                        SharedPreferences.Editor editor = fragment.prefs.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                    }

                    if (fragment.activityRef != null && fragment.activityRef.get() != null && fragment.signInLauncher != null) {
                        Intent intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                        fragment.signInLauncher.launch(intent);
                        Activity activity = (Activity) fragment.activityRef.get();
                        activity.finish();
                    } else {
                        if (fragment.getActivity() != null) {
                            Activity activity = fragment.getActivity();
                            activity.finish();
                        }
                    }
                }
                // Closing here releases the response on every kind 0 path, including the
                // JSONException branch.
                response.close();
                break;
            default:
                // If the weak activity reference is unset or cleared, the reply is not read at all
                // and only the close below runs.
                if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                    Intent intent;
                    if (statusCode == 200) {
                        String responseText = responseBody.string();

                        try {
                            JSONObject jsonObject = new JSONObject(responseText);

                            // A server-side error flag shows the "error" toast and stops before
                            // any plan is derived, so planType keeps its previous value.
                            if (jsonObject.has("error") && jsonObject.getBoolean("error")) {
                                Activity activity = (Activity) fragment.activityRef.get();
                                activity.runOnUiThread(new ServerErrorToast(this, 1));
                                fragment.setOverlayVisible(false);
                                return;
                            }

                            JSONArray productsArray = jsonObject.getJSONArray("products");
                            boolean isStandard = false;
                            boolean isPremium = false;

                            // The scan direction does not affect the result, because each flag is
                            // only ever set to true. Subscriptions are matched by subscriptionId
                            // and one-time purchases by sku, both ignoring case, and other ids are
                            // ignored.
                            for (int i = productsArray.length() - 1; i >= 0; i--) {
                                JSONObject productObject = productsArray.getJSONObject(i);

                                if (productObject.has("subscriptionId")) {
                                    String productId = productObject.getString("subscriptionId");

                                    if ("standard_plan".equalsIgnoreCase(productId)) {
                                        isStandard = true;
                                    } else if ("premium_plan".equalsIgnoreCase(productId)) {
                                        isPremium = true;
                                    }
                                } else if (productObject.has("sku")) {
                                    String productId = productObject.getString("sku");

                                    if ("standard_lifetime".equalsIgnoreCase(productId)) {
                                        isStandard = true;
                                    } else if ("premium_lifetime".equalsIgnoreCase(productId)) {
                                        isPremium = true;
                                    }
                                }
                            }

                            // Premium outranks standard. For example, products
                            // [{"subscriptionId":"standard_plan"},{"sku":"premium_lifetime"}] set
                            // both flags and give "premium", and an empty array gives "free".
                            if (isPremium) {
                                // planType is written on the fragment before it is wrapped in a
                                // PlanState, and the dialog decision below reads it back.
                                fragment.planType = "premium";
                            } else if (!isStandard) {
                                fragment.planType = "free";
                            } else {
                                fragment.planType = "standard";
                            }
                            // The shared view model hands the plan to AIToolsFragment, whose rows
                            // lock by plan. Posted, since this callback runs off the UI thread.
                            fragment.viewModel.state.postValue(new PlanState(fragment.planType));

                            // getBoolean and getString throw JSONException when a field is
                            // missing, and that lands in the catch below after planType has
                            // already been posted.
                            boolean isActive = jsonObject.getBoolean("active");
                            boolean isAutoRenew = jsonObject.getBoolean("auto_renew");
                            boolean isDowngrade = jsonObject.getBoolean("downgrade_to_standard");
                            boolean isNewUser = jsonObject.getBoolean("new_user");
                            String endDate = jsonObject.getString("end_date");

                            if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                                Activity activity = (Activity) fragment.activityRef.get();
                                // The renewal, downgrade, end date and active values go to
                                // SubscriptionStatusRunnable, which runs on the UI thread.
                                activity.runOnUiThread(new SubscriptionStatusRunnable(this, isAutoRenew, isDowngrade, endDate, isActive));
                            }

                            // The overlay is hidden right after the status is queued, before the
                            // dialog decision.
                            fragment.setOverlayVisible(false);

                            if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                                // When isRunningInTestLab reports true, the subscribe dialog and
                                // the visit counter are left untouched.
                                boolean isTesting = ChatFragment.isRunningInTestLab(fragment);
                                if (!isTesting) {
                                    boolean isFirstVisit = false;

                                    if (fragment.prefs != null) {
                                        // chatFragmentCounter defaults to 0, so a device that
                                        // never stored it counts as a first visit. With prefs
                                        // null, isFirstVisit stays false.
                                        int chatFragmentCounter = fragment.prefs.getInt("chatFragmentCounter", 0);

                                        if (chatFragmentCounter == 0) {
                                            isFirstVisit = true;
                                        }
                                    }

                                    // Offer the subscription dialog only to free users, and only on the first visit of each cycle
                                    if ((fragment.planType == null || fragment.planType.equalsIgnoreCase("free")) && isFirstVisit) {

                                        // The dialog instance is created once per fragment and
                                        // reused, and its new_user_key argument is fixed from the
                                        // reply that created it.
                                        if (fragment.subscribeDialog == null) {
                                            fragment.subscribeDialog = new SubscribeDialogFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("new_user_key", isNewUser);
                                            fragment.subscribeDialog.setArguments(bundle);
                                        }

                                        androidx.fragment.app.FragmentManager fragmentManager = ((androidx.fragment.app.FragmentActivity) fragment.activityRef.get()).getSupportFragmentManager();
                                        // Looking up the "subscribe_dialog" tag keeps a second
                                        // copy from being added while one is already attached.
                                        androidx.fragment.app.Fragment existingDialog = fragmentManager.findFragmentByTag("subscribe_dialog");

                                        if (fragment.activityRef != null && fragment.activityRef.get() != null && existingDialog == null) {

                                            // show() commits a fragment transaction, which throws
                                            // IllegalStateException once state is saved. So the
                                            // dialog is skipped while the activity is finishing,
                                            // destroyed or past saving its state.
                                            if (!((androidx.fragment.app.FragmentActivity) fragment.activityRef.get()).isDestroyed() && !((androidx.fragment.app.FragmentActivity) fragment.activityRef.get()).isFinishing() && !fragmentManager.isStateSaved()) {
                                                fragment.subscribeDialog.closeListener = fragment;
                                                fragment.subscribeDialog.show(((androidx.fragment.app.FragmentActivity) fragment.activityRef.get()).getSupportFragmentManager(), "subscribe_dialog");
                                            }
                                        }
                                    } else {
                                        // Reached for paid plans, and for free users past the
                                        // first visit.
                                        boolean isShown = false;
                                        androidx.fragment.app.FragmentManager fragmentManager = ((androidx.fragment.app.FragmentActivity) fragment.activityRef.get()).getSupportFragmentManager();
                                        androidx.fragment.app.Fragment existingDialog = fragmentManager.findFragmentByTag("subscribe_dialog");

                                        // The dialog counts as shown only when this fragment holds
                                        // an instance and the fragment manager still has one under
                                        // the tag.
                                        if (fragment.subscribeDialog != null && existingDialog != null) {
                                            isShown = true;
                                        }

                                        // If the dialog is shown and the state allows a
                                        // transaction, it is dismissed, and the counter is not
                                        // advanced on this reply.
                                        if (isShown && !((androidx.fragment.app.FragmentActivity) fragment.activityRef.get()).isDestroyed() && !((androidx.fragment.app.FragmentActivity) fragment.activityRef.get()).isFinishing() && !fragmentManager.isStateSaved()) {
                                            fragment.subscribeDialog.dismiss();
                                        } else {
                                            // This counting branch runs whenever the dialog isn't
                                            // dismissed. With prefs null, nothing is stored.
                                            if (fragment.prefs != null) {
                                                int chatFragmentCounter = fragment.prefs.getInt("chatFragmentCounter", 0);

                                                // The counter runs 0, 1, 2, 3 and wraps. A stored 3
                                                // becomes 4, which exceeds 3, so 0 is written.
                                                if (++chatFragmentCounter > 3) {
                                                    chatFragmentCounter = 0;
                                                }

                                                SharedPreferences.Editor editor = fragment.prefs.edit();
                                                editor.putInt("chatFragmentCounter", chatFragmentCounter);
                                                editor.apply();
                                            }
                                        }
                                    }
                                }
                            }

                            return;
                        } catch (JSONException e) {
                            fragment.setOverlayVisible(false);
                            if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                                Activity activity = (Activity) fragment.activityRef.get();
                                activity.runOnUiThread(new ServerErrorToast(this, 2));
                            }

                            if (fragment.prefs != null) {
                                SharedPreferences.Editor editor = fragment.prefs.edit();
                                editor.remove("userId");
                                editor.remove("providerId");
                                editor.remove("lastShownTime");
                                editor.apply();
                            }

                            if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                                intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                                // Unlike kind 0, signInLauncher isn't null-checked before use on
                                // this path.
                                fragment.signInLauncher.launch(intent);
                            }
                        }
                    } else if (statusCode == 403) {
                        fragment.setOverlayVisible(false);
                        if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                            Activity activity = (Activity) fragment.activityRef.get();
                            activity.runOnUiThread(new ServerErrorToast(this, 3));
                        }

                        if (fragment.prefs != null) {
                            SharedPreferences.Editor editor = fragment.prefs.edit();
                            editor.remove("userId");
                            editor.remove("providerId");
                            editor.apply();
                        }

                        if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                            intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                            fragment.signInLauncher.launch(intent);
                        }
                    } else {
                        fragment.setOverlayVisible(false);
                        if (fragment.prefs != null) {
                            SharedPreferences.Editor editor = fragment.prefs.edit();
                            editor.remove("userId");
                            editor.remove("providerId");
                            editor.apply();
                        }

                        if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                            intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                            intent.putExtra("serverError", true);
                            fragment.signInLauncher.launch(intent);
                        }
                    }
                }
                // Runs for the 403 and other-status branches, for the JSON error branch, and when
                // the activity reference is gone.
                response.close();
                break;
        }
    }

    /**
     * OkHttp calls this when the request could not be completed, for example on cancellation, a
     * connectivity problem or a timeout.
     */
    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        Intent intent;

        switch (kind) {
            // Kind 0 treats a failed session check like a rejected one: the ids are removed,
            // sign-in is opened and the activity is finished.
            case 0:
                if (fragment.prefs != null) {
                    SharedPreferences.Editor editor = fragment.prefs.edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    editor.apply();
                }

                if (fragment.activityRef != null && fragment.activityRef.get() != null && fragment.signInLauncher != null) {
                    intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    fragment.signInLauncher.launch(intent);
                    Activity activity = (Activity) fragment.activityRef.get();
                    activity.finish();
                } else {
                    if (fragment.getActivity() != null) {
                        Activity activity = fragment.getActivity();
                        activity.finish();
                    }
                }
                break;
            default:
                // The subscription check shows "Server error." and then signs out, but unlike kind
                // 0 it leaves the activity running.
                fragment.setOverlayVisible(false);
                if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                    Activity activity = (Activity) fragment.activityRef.get();
                    activity.runOnUiThread(new ServerErrorToast(this, 0));
                }

                // On this path prefs is used without a null check.
                SharedPreferences.Editor editor = fragment.prefs.edit();
                editor.remove("userId");
                editor.remove("providerId");
                editor.apply();

                if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                    intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    fragment.signInLauncher.launch(intent);
                }
                break;
        }
    }

}
