package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.AdapterHolder;
import app.chat.socket.ChatClient;
import app.chat.socket.FileUploadCallback;
import billing.PurchaseQueryCallback;
import runnables.UiRunnable;

import store.dynamicapps.aimaven.BuyCreditDialogFragment;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.FreePlanSubscription;
import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.ManageSubscriptionActivity;
import store.dynamicapps.aimaven.SavedFragment;
import store.dynamicapps.aimaven.SettingsActivity;
import store.dynamicapps.aimaven.SignInActivity;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

// Shared callback whose behaviour is picked by kind: HTTP responses, billing setup,
// layout bounds and Google task completion.
public final class ResponseDispatcher implements x1.b_2, y8.e_2, m1.n1_2, OnCompleteListener {
    /**
     * Selects the behaviour in every callback method, and the same number means something
     * different in each one. In a(), 0 to 5 are the upload steps, 6 to 11 are the plan and sign-in
     * screens, and anything higher reports plain success or failure. In b(), 0 and 1 are the
     * purchase dialogs and anything else is SubscriptionActivity. In the layout methods, 0 is
     * horizontal and anything else is vertical. In onComplete(), 0 to 3 are task handlers and
     * anything else is sign-out.
     */
    public final int kind;
    /**
     * Its runtime type must match what the chosen kind casts it to. A mismatch throws
     * ClassCastException inside the callback, not at construction.
     */
    public final Object target;

    public ResponseDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Reads the plan list for SubscriptionActivity, stores what it finds on the activity, and
     * queues exactly one SubscriptionStatusRunnable variant on the UI thread. If the activity
     * reference is gone, nothing is queued.
     */
    private void handleSubscriptionStatus(y8.z_2 response) {
        int code = response.d;
        Object owner = target;
        if (code == 200) {
            try {
                String text = response.o.b();
                JSONObject object = new JSONObject(text);
                JSONArray jsonArray = object.getJSONArray("products");
                // A missing "new_user" key counts as false rather than keeping the previous value.
                if (object.has("new_user")) {
                    ((SubscriptionActivity) owner).isNewUser = object.getBoolean("new_user");
                } else {
                    ((SubscriptionActivity) owner).isNewUser = false;
                }
                int index = jsonArray.length() - 1;
                int subscriptionSeen = 0;
                // Walks the array from the end, so the last entry with a "subscriptionId" is the
                // one kept. For example, with [standard_plan, premium_plan], premium_plan is
                // stored and the standard entry is skipped.
                for (; index >= 0; index--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    // The flag makes this block run once per response. Later (lower-index) entries
                    // do not overwrite the id.
                    if (subscriptionSeen == 0 && jsonObject.has("subscriptionId")) {
                        ((SubscriptionActivity) owner).subscriptionId = jsonObject.getString("subscriptionId");
                        // "downgrade_to_standard" is read only for a premium plan. For any other
                        // plan the field keeps its earlier value.
                        if (((SubscriptionActivity) owner).subscriptionId.equalsIgnoreCase("premium_plan")
                                && jsonObject.has("downgrade_to_standard")) {
                            ((SubscriptionActivity) owner).downgradeToStandard = jsonObject.getBoolean("downgrade_to_standard");
                        }
                        subscriptionSeen = 1;
                    }
                    // Lifetime flags are only ever set to true here and never cleared. A second
                    // response on the same activity cannot turn them off.
                    if (jsonObject.has("sku")) {
                        if (jsonObject.get("sku").equals("standard_lifetime")) {
                            ((SubscriptionActivity) owner).hasStandardLifetime = true;
                        } else if (jsonObject.get("sku").equals("premium_lifetime")) {
                            ((SubscriptionActivity) owner).hasPremiumLifetime = true;
                        }
                    }
                }
                Activity activity;
                SubscriptionStatusRunnable runnable;
                // A plan check takes priority over a pending selection and is consumed by setting
                // the flag back to false. That way a later response falls through to the
                // selectedPlan branches.
                if (((SubscriptionActivity) owner).checkCurrentPlan) {
                    ((SubscriptionActivity) owner).checkCurrentPlan = false;
                    // Id comparisons ignore case. The "sku" comparisons below use exact equals.
                    if ("standard_plan".equalsIgnoreCase(((SubscriptionActivity) owner).subscriptionId)) {
                        ((SubscriptionActivity) owner).planMode = 1;
                        if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                            return;
                        }
                        activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                        runnable = new SubscriptionStatusRunnable(this, 0);
                    } else if ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) owner).subscriptionId)) {
                        ((SubscriptionActivity) owner).planMode = 1;
                        if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                            return;
                        }
                        activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                        runnable = new SubscriptionStatusRunnable(this, 1);
                    } else {
                        // A subscription id takes priority over lifetime purchases. Lifetime flags
                        // decide the mode only when neither plan id matched, and standard lifetime
                        // wins over premium lifetime.
                        if (((SubscriptionActivity) owner).hasStandardLifetime) {
                            ((SubscriptionActivity) owner).planMode = 2;
                            if (((SubscriptionActivity) owner).activityRef != null && ((SubscriptionActivity) owner).activityRef.get() != null) {
                                ((Activity) ((SubscriptionActivity) owner).activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 2));
                            }
                            return;
                        }
                        if (((SubscriptionActivity) owner).hasPremiumLifetime) {
                            ((SubscriptionActivity) owner).planMode = 2;
                            if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                                return;
                            }
                            activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                            runnable = new SubscriptionStatusRunnable(this, 3);
                        } else {
                            ((SubscriptionActivity) owner).planMode = 1;
                            if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                                return;
                            }
                            activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                            runnable = new SubscriptionStatusRunnable(this, 4);
                        }
                    }
                } else if (((SubscriptionActivity) owner).selectedPlan == 1) {
                    if (((SubscriptionActivity) owner).activityRef == null || ((SubscriptionActivity) owner).activityRef.get() == null) {
                        return;
                    }
                    activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                    runnable = new SubscriptionStatusRunnable(this, 5);
                } else {
                    // A selectedPlan value other than 1 or 2 ends the call without any UI update.
                    if (((SubscriptionActivity) owner).selectedPlan != 2 || ((SubscriptionActivity) owner).activityRef == null
                            || ((SubscriptionActivity) owner).activityRef.get() == null) {
                        return;
                    }
                    activity = (Activity) ((SubscriptionActivity) owner).activityRef.get();
                    runnable = new SubscriptionStatusRunnable(this, 6);
                }
                activity.runOnUiThread(runnable);
            } catch (JSONException e) {
                // A malformed body falls back to planMode 1 and selectedPlan 1 before reporting on
                // the UI thread.
                SubscriptionActivity activity = (SubscriptionActivity) owner;
                activity.planMode = 1;
                activity.selectedPlan = 1;
                Reference ref = activity.activityRef;
                if (ref != null && ref.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 7));
                }
            }
        } else {
            // For any non-200 status, the overlay is hidden and the screen finished only while the
            // activity reference is still alive.
            SubscriptionActivity activity = (SubscriptionActivity) owner;
            Reference ref = activity.activityRef;
            if (ref != null && ref.get() != null) {
                ((Activity) activity.activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 8));
                activity.setOverlayVisible(false);
                activity.finish();
            }
        }
    }

    @Override
    public void a(c9.h_2 call, y8.z_2 response) {
        // The body is read before checking the status code. Kinds 0, 2 and 4 check for null, but
        // the 200 branches of the other kinds call b() on it directly.
        y8.b0_2 body = response.o;
        int code = response.d;
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            // Second step of an upload (the same pattern as kinds 2 and 4). Here the target is the
            // ResponseDispatcher that sent the metadata POST, and the FileUploadCallback is that
            // dispatcher's own target.
            case 0:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (body != null) {
                        String text = body.b();
                        try {
                            JSONObject object = new JSONObject(text);
                            // A missing "status" reads as "unknown", which fails the upload. Only
                            // "success", in any letter case, completes it.
                            String status = object.optString("status", "unknown");
                            // These lookups discard their results and do not affect the outcome.
                            object.optString("fileUuid", "");
                            object.optString("fileName", "");
                            if (status.equalsIgnoreCase("success")) {
                                ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.complete(((FileUploadCallback) ((ResponseDispatcher) owner).target).fileKey);
                                return;
                            }
                            ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(new IOException("Post upload failed. "));
                            return;
                        } catch (JSONException e1) {
                            future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                        exception = new IOException("Post upload failed. ");
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // First step of an upload. A 200 triggers a metadata POST whose reply is handled by
            // kind 0, with this dispatcher as its target. Kinds 3 and 5 do the same and pair with
            // kinds 2 and 4.
            case 1:
                {
                    CompletableFuture future;
                    IOException exception;
                    // Only an exact 200 continues. Other 2xx codes fail the future and include the
                    // code in the message.
                    if (code == 200) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileUuid", ((FileUploadCallback) owner).fileKey);
                            object.put("fileName", ((FileUploadCallback) owner).fileName);
                            object.put("fileSize", ((FileUploadCallback) owner).fileSize);
                        } catch (JSONException e1) {}
                        y8.s_2 mediaType = i5.e_2.M("application/json; charset=utf-8");
                        y8.x_2 requestBody = y8.x_2.a(object.toString(), mediaType);
                        y8.w_2 requestBuilder = new y8.w_2();
                        requestBuilder.d("https://uploads.example/production/api/upload");
                        requestBuilder.c("POST", requestBody);
                        p6.b_2 request = requestBuilder.a();
                        // If building or enqueueing the call throws, the future fails with the
                        // same message as a rejected upload.
                        try {
                            ((ChatClient) ((FileUploadCallback) owner).session).client.a(request).e(new ResponseDispatcher(this, 0));
                            return;
                        } catch (Exception e1) {
                            future = ((FileUploadCallback) owner).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) owner).uploadFuture;
                        exception = new IOException("Upload failed with status code: " + code);
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            case 2:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (body != null) {
                        String text = body.b();
                        try {
                            JSONObject object = new JSONObject(text);
                            String status = object.optString("status", "unknown");
                            object.optString("fileUuid", "");
                            object.optString("fileName", "");
                            if (status.equalsIgnoreCase("success")) {
                                ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.complete(((FileUploadCallback) ((ResponseDispatcher) owner).target).fileKey);
                                return;
                            }
                            ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(new IOException("Post upload failed. "));
                            return;
                        } catch (JSONException e1) {
                            future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                        exception = new IOException("Post upload failed. ");
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            case 3:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (code == 200) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileUuid", ((FileUploadCallback) owner).fileKey);
                            object.put("fileName", ((FileUploadCallback) owner).fileName);
                            object.put("fileSize", ((FileUploadCallback) owner).fileSize);
                        } catch (JSONException e1) {}
                        y8.s_2 mediaType = i5.e_2.M("application/json; charset=utf-8");
                        y8.x_2 requestBody = y8.x_2.a(object.toString(), mediaType);
                        y8.w_2 requestBuilder = new y8.w_2();
                        requestBuilder.d("https://uploads.example/production/api/upload");
                        requestBuilder.c("POST", requestBody);
                        p6.b_2 request = requestBuilder.a();
                        try {
                            ((ChatClient) ((FileUploadCallback) owner).session).client.a(request).e(new ResponseDispatcher(this, 2));
                            return;
                        } catch (Exception e1) {
                            future = ((FileUploadCallback) owner).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) owner).uploadFuture;
                        exception = new IOException("Upload failed with status code: " + code);
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            case 4:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (body != null) {
                        String text = body.b();
                        try {
                            JSONObject object = new JSONObject(text);
                            String status = object.optString("status", "unknown");
                            object.optString("fileUuid", "");
                            object.optString("fileName", "");
                            if (status.equalsIgnoreCase("success")) {
                                ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.complete(((FileUploadCallback) ((ResponseDispatcher) owner).target).fileKey);
                                return;
                            }
                            ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture.completeExceptionally(new IOException("Post upload failed. "));
                            return;
                        } catch (JSONException e1) {
                            future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) ((ResponseDispatcher) owner).target).uploadFuture;
                        exception = new IOException("Post upload failed. ");
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            case 5:
                {
                    CompletableFuture future;
                    IOException exception;
                    if (code == 200) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileUuid", ((FileUploadCallback) owner).fileKey);
                            object.put("fileName", ((FileUploadCallback) owner).fileName);
                            object.put("fileSize", ((FileUploadCallback) owner).fileSize);
                        } catch (JSONException e1) {}
                        y8.s_2 mediaType = i5.e_2.M("application/json; charset=utf-8");
                        y8.x_2 requestBody = y8.x_2.a(object.toString(), mediaType);
                        y8.w_2 requestBuilder = new y8.w_2();
                        requestBuilder.d("https://uploads.example/production/api/upload");
                        requestBuilder.c("POST", requestBody);
                        p6.b_2 request = requestBuilder.a();
                        try {
                            ((ChatClient) ((FileUploadCallback) owner).session).client.a(request).e(new ResponseDispatcher(this, 4));
                            return;
                        } catch (Exception e1) {
                            future = ((FileUploadCallback) owner).uploadFuture;
                            exception = new IOException("Post upload failed. ");
                        }
                    } else {
                        future = ((FileUploadCallback) owner).uploadFuture;
                        exception = new IOException("Upload failed with status code: " + code);
                    }
                    future.completeExceptionally(exception);
                    return;
                }
            // Plan check for BuyCreditDialogFragment. Only a 200 reply is processed, and any other
            // code, or a parse error, leaves the dialog as it is.
            case 6:
                if (code == 200) {
                    try {
                        String text = body.b();
                        JSONArray jsonArray = new JSONObject(text).getJSONArray("products");
                        // These flags are only set to true, never reset. They reflect every owned
                        // product across all replies this fragment has received.
                        for (int index = jsonArray.length() - 1; index >= 0; index--) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            if (jsonObject.has("subscriptionId")) {
                                if ("standard_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                    ((BuyCreditDialogFragment) owner).hasStandardPlan = true;
                                }
                                if ("premium_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                    ((BuyCreditDialogFragment) owner).hasPremiumPlan = true;
                                }
                            }
                            if (jsonObject.has("sku")) {
                                if (jsonObject.get("sku").equals("standard_lifetime")) {
                                    ((BuyCreditDialogFragment) owner).hasStandardLifetime = true;
                                } else if (jsonObject.get("sku").equals("premium_lifetime")) {
                                    ((BuyCreditDialogFragment) owner).hasPremiumLifetime = true;
                                }
                            }
                        }
                        // With no plan and no lifetime purchase, the dialog is simply dismissed.
                        // Otherwise the UI-thread task runs if the activity is still alive, and
                        // the dialog is dismissed if it is not.
                        if (!((BuyCreditDialogFragment) owner).hasStandardPlan && !((BuyCreditDialogFragment) owner).hasPremiumPlan
                                && !((BuyCreditDialogFragment) owner).hasStandardLifetime && !((BuyCreditDialogFragment) owner).hasPremiumLifetime) {
                            if (((BuyCreditDialogFragment) owner).dialog != null) {
                                ((BuyCreditDialogFragment) owner).dialog.dismiss();
                            }
                        } else {
                            BuyCreditDialogFragment fragment = (BuyCreditDialogFragment) owner;
                            Reference reference = fragment.activityRef;
                            if (reference != null && reference.get() != null) {
                                ((Activity) fragment.activityRef.get()).runOnUiThread(new androidx.activity.k_2(fragment, 18));
                            } else {
                                Dialog dialog = fragment.dialog;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    } catch (JSONException e) {}
                }
                return;
            // Free-plan check for FreePlanSubscription. Any outcome other than a successful parse
            // ends with finish(), and the parse errors and non-200 replies also show a toast.
            case 7:
                {
                    Activity activity;
                    FreePlanErrorToast toast;
                    if (code == 200) {
                        try {
                            String text = body.b();
                            JSONObject object = new JSONObject(text);
                            // An "error" reply shows a toast and calls finish(), but parsing goes
                            // on. A later step may call finish() again or throw into the catch.
                            if (object.has("error") && object.getBoolean("error")) {
                                if (((FreePlanSubscription) owner).activityRef != null && ((FreePlanSubscription) owner).activityRef.get() != null) {
                                    ((Activity) ((FreePlanSubscription) owner).activityRef.get()).runOnUiThread(new FreePlanErrorToast(this, 1));
                                }
                                ((FreePlanSubscription) owner).finish();
                            }
                            JSONArray jsonArray = object.getJSONArray("products");
                            int index = jsonArray.length() - 1;
                            int hasPremium = 0;
                            int hasStandard = 0;
                            // Records whether any standard or premium product is owned, via a
                            // subscription id or a lifetime sku, case-insensitively. Other ids and
                            // skus are ignored.
                            for (; index >= 0; index--) {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                if (jsonObject.has("subscriptionId")) {
                                    String string = jsonObject.getString("subscriptionId");
                                    if ("standard_plan".equalsIgnoreCase(string)) {
                                        hasStandard = 1;
                                        continue;
                                    }
                                    if (!"premium_plan".equalsIgnoreCase(string)) {
                                        continue;
                                    }
                                } else {
                                    if (!jsonObject.has("sku")) {
                                        continue;
                                    }
                                    String string = jsonObject.getString("sku");
                                    if ("standard_lifetime".equalsIgnoreCase(string)) {
                                        hasStandard = 1;
                                        continue;
                                    }
                                    if (!"premium_lifetime".equalsIgnoreCase(string)) {
                                        continue;
                                    }
                                }
                                hasPremium = 1;
                            }
                            // Owning any paid product closes the free-plan screen. The progress
                            // update below is still queued.
                            if (hasPremium != 0 || hasStandard != 0) {
                                ((FreePlanSubscription) owner).finish();
                            }
                            // The key is required. If it is missing, the catch runs, and the
                            // screen shows a toast and finishes.
                            double usagePercentage = object.getDouble("free_credit_usage_percentage");
                            if (((FreePlanSubscription) owner).activityRef != null && ((FreePlanSubscription) owner).activityRef.get() != null) {
                                ((Activity) ((FreePlanSubscription) owner).activityRef.get()).runOnUiThread(new ProgressUpdateRunnable(this, usagePercentage));
                            }
                            FreePlanSubscription subscription = (FreePlanSubscription) owner;
                            Reference reference = subscription.activityRef;
                            if (reference != null && reference.get() != null) {
                                ((Activity) subscription.activityRef.get()).runOnUiThread(new UiRunnable(5, subscription, false));
                            }
                            return;
                        } catch (JSONException e) {
                            FreePlanSubscription subscription = (FreePlanSubscription) owner;
                            Reference reference = subscription.activityRef;
                            // If the activity reference is gone, the screen finishes without a
                            // toast.
                            if (reference == null || reference.get() == null) {
                                ((FreePlanSubscription) owner).finish();
                                return;
                            }
                            activity = (Activity) subscription.activityRef.get();
                            toast = new FreePlanErrorToast(this, 2);
                        }
                        activity.runOnUiThread(toast);
                    } else {
                        FreePlanSubscription subscription = (FreePlanSubscription) owner;
                        Reference reference = subscription.activityRef;
                        if (reference != null && reference.get() != null) {
                            activity = (Activity) subscription.activityRef.get();
                            toast = new FreePlanErrorToast(this, 3);
                            activity.runOnUiThread(toast);
                        }
                    }
                    ((FreePlanSubscription) owner).finish();
                    return;
                }
            // Subscription details for ManageSubscriptionActivity. A successful parse refreshes
            // the stored fields and UI, and an error or non-200 reply shows a message and
            // finishes.
            case 8:
                {
                    ManageSubscriptionActivity activity;
                    Activity uiActivity;
                    ManageSubscriptionRunnable runnable;
                    if (code == 200) {
                        try {
                            String text = body.b();
                            JSONObject object = new JSONObject(text);
                            // All four ownership flags are cleared first, so products missing from
                            // this reply no longer count as owned.
                            JSONArray jsonArray = object.getJSONArray("products");
                            ((ManageSubscriptionActivity) owner).hasStandardPlan = false;
                            ((ManageSubscriptionActivity) owner).hasPremiumPlan = false;
                            ((ManageSubscriptionActivity) owner).hasStandardLifetime = false;
                            ((ManageSubscriptionActivity) owner).hasPremiumLifetime = false;
                            for (int index = jsonArray.length() - 1; index >= 0; index--) {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                if (jsonObject.has("subscriptionId")) {
                                    // "start_time" and "end_time" are required on every
                                    // subscription entry, even one whose id is neither plan. If
                                    // either is missing, the whole reply goes through the catch.
                                    String startTime = jsonObject.getString("start_time");
                                    String endTime = jsonObject.getString("end_time");
                                    if ("standard_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                        ((ManageSubscriptionActivity) owner).hasStandardPlan = true;
                                        ((ManageSubscriptionActivity) owner).standardStartDate = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                        ((ManageSubscriptionActivity) owner).standardEndDate = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                endTime);
                                        if (jsonObject.has("auto_renew")) {
                                            ((ManageSubscriptionActivity) owner).standardAutoRenew = jsonObject.getBoolean("auto_renew");
                                        }
                                    }
                                    if ("premium_plan".equalsIgnoreCase(jsonObject.getString("subscriptionId"))) {
                                        ((ManageSubscriptionActivity) owner).hasPremiumPlan = true;
                                        ((ManageSubscriptionActivity) owner).premiumStartDate = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                        ((ManageSubscriptionActivity) owner).premiumEndDate = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                endTime);
                                        // The notice is shown (visibility 0) only when the flag is
                                        // present and true. In every other case it is hidden (8),
                                        // and the stored flag keeps its last value.
                                        if (jsonObject.has("downgrade_to_standard")
                                                && jsonObject.getBoolean("downgrade_to_standard")) {
                                            ((ManageSubscriptionActivity) owner).downgradeToStandard = jsonObject.getBoolean("downgrade_to_standard");
                                            ((ManageSubscriptionActivity) owner).downgradeNotice.setVisibility(0);
                                        } else {
                                            ((ManageSubscriptionActivity) owner).downgradeNotice.setVisibility(8);
                                        }
                                        if (jsonObject.has("auto_renew")) {
                                            ((ManageSubscriptionActivity) owner).premiumAutoRenew = jsonObject.getBoolean("auto_renew");
                                        }
                                    }
                                } else if (jsonObject.has("sku")) {
                                    if (jsonObject.get("sku").equals("standard_lifetime")) {
                                        ((ManageSubscriptionActivity) owner).hasStandardLifetime = true;
                                        String startTime = jsonObject.getString("start_time");
                                        ((ManageSubscriptionActivity) owner).standardLifetimeDate = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                    } else if (jsonObject.get("sku").equals("premium_lifetime")) {
                                        ((ManageSubscriptionActivity) owner).hasPremiumLifetime = true;
                                        String startTime = jsonObject.getString("start_time");
                                        ((ManageSubscriptionActivity) owner).premiumLifetimeDate = ManageSubscriptionActivity.formatDate((ManageSubscriptionActivity) owner,
                                                startTime);
                                    }
                                }
                            }
                            ((ManageSubscriptionActivity) owner).standardCreditsPercentage = object.getDouble("available_standard_credits_percentage");
                            ((ManageSubscriptionActivity) owner).premiumCreditsPercentage = object.getDouble("available_premium_credits_percentage");
                            // With nothing owned, the screen closes without showing any message.
                            if (!((ManageSubscriptionActivity) owner).hasStandardPlan && !((ManageSubscriptionActivity) owner).hasPremiumPlan
                                    && !((ManageSubscriptionActivity) owner).hasStandardLifetime && !((ManageSubscriptionActivity) owner).hasPremiumLifetime) {
                                ((ManageSubscriptionActivity) owner).finish();
                                return;
                            }
                            ManageSubscriptionActivity manageActivity = (ManageSubscriptionActivity) owner;
                            Reference ref = manageActivity.activityRef;
                            if (ref != null && ref.get() != null) {
                                ((Activity) manageActivity.activityRef.get()).runOnUiThread(new ActivityUiRunnable(manageActivity, 4));
                            }
                            return;
                        } catch (JSONException e) {
                            activity = (ManageSubscriptionActivity) owner;
                            Reference ref = activity.activityRef;
                            // If the activity reference is gone, the screen is left open and
                            // nothing is shown.
                            if (ref == null || ref.get() == null) {
                                return;
                            }
                            uiActivity = (Activity) activity.activityRef.get();
                            runnable = new ManageSubscriptionRunnable(this, 0);
                        }
                    } else {
                        activity = (ManageSubscriptionActivity) owner;
                        Reference ref = activity.activityRef;
                        if (ref == null || ref.get() == null) {
                            return;
                        }
                        uiActivity = (Activity) activity.activityRef.get();
                        runnable = new ManageSubscriptionRunnable(this, 1);
                    }
                    uiActivity.runOnUiThread(runnable);
                    activity.setOverlayVisible(false);
                    ((ManageSubscriptionActivity) owner).finish();
                    return;
                }
            // Settings product check. Only a 200 reply is handled, and other codes leave the
            // screen unchanged.
            case 9:
                if (code == 200) {
                    SettingsActivity activity = (SettingsActivity) owner;
                    // Cleared before parsing, so hasProducts is true only when this reply has a
                    // non-empty "products" array.
                    activity.hasProducts = false;
                    String text = body.b();
                    try {
                        JSONObject object = new JSONObject(text);
                        // An "error" reply shows a message and calls finish(), then keeps parsing
                        // this same reply.
                        if (object.has("error") && object.getBoolean("error")) {
                            if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                                ((Activity) ((SettingsActivity) owner).activityRef.get()).runOnUiThread(new SettingsRunnable(this, 1));
                            }
                            ((SettingsActivity) owner).finish();
                        }
                        JSONArray jsonArray = object.getJSONArray("products");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ((SettingsActivity) owner).hasProducts = true;
                        }
                        Activity uiActivity;
                        SettingsRunnable runnable;
                        if (((SettingsActivity) owner).hasProducts) {
                            if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                                uiActivity = (Activity) ((SettingsActivity) owner).activityRef.get();
                                runnable = new SettingsRunnable(this, 2);
                                uiActivity.runOnUiThread(runnable);
                            }
                        } else if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                            uiActivity = (Activity) ((SettingsActivity) owner).activityRef.get();
                            runnable = new SettingsRunnable(this, 3);
                            uiActivity.runOnUiThread(runnable);
                        }
                        ((SettingsActivity) owner).setOverlayVisible(false);
                    } catch (JSONException e) {
                        // A parse error finishes settings only while its activity reference is
                        // alive.
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new SettingsRunnable(this, 4));
                            activity.setOverlayVisible(false);
                            activity.finish();
                        }
                    }
                }
                return;
            // Server-side sign-in for SignInActivity. On success the returned ids are saved and
            // MainActivity is started. Any failure clears both ids and signs out of the sign-in
            // client.
            case 10:
                {
                    SignInActivity activity;
                    if (code == 200) {
                        try {
                            String text = body.b();
                            JSONObject object = new JSONObject(text);
                            // Both keys are required. If either is missing, the saved ids are
                            // removed, and nothing from this reply is kept.
                            String userId = object.getString("userId");
                            String providerId = object.getString("providerId");
                            SharedPreferences.Editor editor = ((SignInActivity) owner).prefs.edit();
                            editor.putString("userId", userId);
                            editor.putString("providerId", providerId);
                            // apply() writes asynchronously. The values are already in memory when
                            // MainActivity starts.
                            editor.apply();
                            Intent intent = new Intent((SignInActivity) owner, MainActivity.class);
                            intent.addFlags(268468224);
                            ((SignInActivity) owner).startActivity(intent);
                            ((SignInActivity) owner).finish();
                            ((SignInActivity) owner).setOverlayVisible(false);
                            // Returns early, so a successful sign-in does not reach the signOut()
                            // call at the end.
                            return;
                        } catch (JSONException e) {
                            activity = (SignInActivity) owner;
                            SharedPreferences.Editor editor = activity.prefs.edit();
                            editor.remove("userId");
                            editor.remove("providerId");
                            editor.apply();
                            Reference reference = activity.activityRef;
                            if (reference != null && reference.get() != null) {
                                ((Activity) activity.activityRef.get()).runOnUiThread(new SignInFailedRunnable(this, 0));
                            }
                            activity.setOverlayVisible(false);
                        }
                    } else {
                        activity = (SignInActivity) owner;
                        SharedPreferences.Editor editor = activity.prefs.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        Reference reference = activity.activityRef;
                        if (reference != null && reference.get() != null) {
                            ((Activity) activity.activityRef.get()).runOnUiThread(new SignInFailedRunnable(this, 1));
                        }
                        activity.setOverlayVisible(false);
                    }
                    // Reached on both the parse-error path and the non-200 path, so the local
                    // account never stays signed in after the server rejects it.
                    activity.signInClient.signOut();
                    return;
                }
            case 11:
                // Handled separately because this branch reads the body only on 200 and has its
                // own fallbacks.
                handleSubscriptionStatus(response);
                return;
            default:
                {
                    // Any 2xx counts as success. For example, 204 gives true and 304 gives false.
                    boolean successful = 200 <= code && code < 300;
                    // Closed before the callback, so the handler receives only the boolean and
                    // must not read the response.
                    response.close();
                    ((CompletionHandler) (CompletionListener) owner).onResult(successful);
                    return;
                }
        }
    }

    @Override
    public void b(x1.h_2 billingResult) {
        // Billing setup finished. A response code of 0 is the OK result. Any other code does
        // nothing.
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            case 0:
                if (billingResult.a == 0) {
                    BuyCreditDialogFragment fragment = (BuyCreditDialogFragment) owner;
                    h6.d_2 paramsBuilder = new h6.d_2((a2.c_2) null);
                    // Four one-time ("inapp") credit products are queried together. The results go
                    // to the AdapterHolder with id 25.
                    Object[] products = new Object[4];
                    x1.q_2 standardSubscriptionCredit = new x1.q_2();
                    standardSubscriptionCredit.a = "standard_subscription_credit";
                    standardSubscriptionCredit.b = "inapp";
                    products[0] = standardSubscriptionCredit.a();
                    x1.q_2 standardLifetimeCredit = new x1.q_2();
                    standardLifetimeCredit.a = "standard_lifetime_credit";
                    standardLifetimeCredit.b = "inapp";
                    products[1] = standardLifetimeCredit.a();
                    x1.q_2 premiumSubscriptionCredit = new x1.q_2();
                    premiumSubscriptionCredit.a = "premium_subscription_credit";
                    premiumSubscriptionCredit.b = "inapp";
                    products[2] = premiumSubscriptionCredit.a();
                    x1.q_2 premiumLifetimeCredit = new x1.q_2();
                    premiumLifetimeCredit.a = "premium_lifetime_credit";
                    premiumLifetimeCredit.b = "inapp";
                    products[3] = premiumLifetimeCredit.a();
                    a4.a_2.m(4, products);
                    paramsBuilder.t(v5.o_2.l(4, products));
                    x1.s_2 params = new x1.s_2(paramsBuilder);
                    fragment.billingClient.d(params, new AdapterHolder(fragment, 25));
                }
                return;
            case 1:
                {
                    SubscribeDialogFragment fragment = (SubscribeDialogFragment) owner;
                    Reference ref = fragment.activityRef;
                    // Both queries go out only while the activity is alive and setup succeeded.
                    // The reference is checked a second time just before the work starts.
                    if (ref != null && ref.get() != null && billingResult.a == 0) {
                        Reference currentRef = fragment.activityRef;
                        if (currentRef != null && currentRef.get() != null) {
                            // Both product queries count the latch down; the thread waits for them.
                            CountDownLatch latch = new CountDownLatch(2);
                            h6.d_2 subscriptionParamsBuilder = new h6.d_2((a2.c_2) null);
                            x1.q_2 standardPlan = new x1.q_2();
                            standardPlan.a = "standard_plan";
                            standardPlan.b = "subs";
                            x1.r_2 standardPlanProduct = standardPlan.a();
                            x1.q_2 premiumPlan = new x1.q_2();
                            premiumPlan.a = "premium_plan";
                            premiumPlan.b = "subs";
                            subscriptionParamsBuilder.t(v5.o_2.n(standardPlanProduct, premiumPlan.a()));
                            x1.s_2 subscriptionParams = new x1.s_2(subscriptionParamsBuilder);
                            // Each listener counts the latch down once, so the waiting thread
                            // continues only after both the "subs" and "inapp" queries have
                            // answered.
                            fragment.billingClient.d(subscriptionParams, new ProductDetailsListener(fragment, latch, 0));
                            h6.d_2 lifetimeParamsBuilder = new h6.d_2((a2.c_2) null);
                            x1.q_2 standardLifetime = new x1.q_2();
                            standardLifetime.a = "standard_lifetime";
                            standardLifetime.b = "inapp";
                            x1.r_2 standardLifetimeProduct = standardLifetime.a();
                            x1.q_2 premiumLifetime = new x1.q_2();
                            premiumLifetime.a = "premium_lifetime";
                            premiumLifetime.b = "inapp";
                            lifetimeParamsBuilder.t(v5.o_2.n(standardLifetimeProduct, premiumLifetime.a()));
                            x1.s_2 lifetimeParams = new x1.s_2(lifetimeParamsBuilder);
                            fragment.billingClient.d(lifetimeParams, new ProductDetailsListener(fragment, latch, 1));
                            // The wait happens on its own thread, so the billing callback thread
                            // is not blocked.
                            new Thread(new DispatchRunnable(7, fragment, latch)).start();
                        }
                    }
                    return;
                }
            default:
                // Same two queries as kind 1, but each result goes to its own listener, and there
                // is no latch.
                if (billingResult.a == 0) {
                    SubscriptionActivity activity = (SubscriptionActivity) owner;
                    Reference ref = activity.activityRef;
                    if (ref != null && ref.get() != null) {
                        h6.d_2 subscriptionParamsBuilder = new h6.d_2((a2.c_2) null);
                        x1.q_2 standardPlan = new x1.q_2();
                        standardPlan.a = "standard_plan";
                        standardPlan.b = "subs";
                        x1.r_2 standardPlanProduct = standardPlan.a();
                        x1.q_2 premiumPlan = new x1.q_2();
                        premiumPlan.a = "premium_plan";
                        premiumPlan.b = "subs";
                        subscriptionParamsBuilder.t(v5.o_2.n(standardPlanProduct, premiumPlan.a()));
                        x1.s_2 subscriptionParams = new x1.s_2(subscriptionParamsBuilder);
                        activity.billingClient.d(subscriptionParams, new SubscriptionProductsListener(activity));
                        h6.d_2 lifetimeParamsBuilder = new h6.d_2((a2.c_2) null);
                        x1.q_2 standardLifetime = new x1.q_2();
                        standardLifetime.a = "standard_lifetime";
                        standardLifetime.b = "inapp";
                        x1.r_2 standardLifetimeProduct = standardLifetime.a();
                        x1.q_2 premiumLifetime = new x1.q_2();
                        premiumLifetime.a = "premium_lifetime";
                        premiumLifetime.b = "inapp";
                        lifetimeParamsBuilder.t(v5.o_2.n(standardLifetimeProduct, premiumLifetime.a()));
                        x1.s_2 lifetimeParams = new x1.s_2(lifetimeParamsBuilder);
                        activity.billingClient.d(lifetimeParams, new PurchaseQueryCallback(activity));
                    }
                }
                return;
        }
    }

    @Override
    public void c(c9.h_2 call, IOException e) {
        // Network failure, when no response was received at all.
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            // Kinds 0, 2 and 4 are the metadata POST step. They only read the message, and the
            // upload future is not completed here.
            case 0:
                {
                    e.getMessage();
                    return;
                }
            case 1:
                {
                    ((FileUploadCallback) owner).uploadFuture.completeExceptionally(e);
                    return;
                }
            case 2:
                {
                    e.getMessage();
                    return;
                }
            case 3:
                {
                    ((FileUploadCallback) owner).uploadFuture.completeExceptionally(e);
                    return;
                }
            case 4:
                {
                    e.getMessage();
                    return;
                }
            case 5:
                {
                    ((FileUploadCallback) owner).uploadFuture.completeExceptionally(e);
                    return;
                }
            case 6:
                // The plan check in the credit dialog has no failure handling, and the dialog
                // stays as it is.
                break;
            case 7:
                {
                    FreePlanSubscription subscription = (FreePlanSubscription) owner;
                    Reference reference = subscription.activityRef;
                    if (reference != null && reference.get() != null) {
                        ((Activity) subscription.activityRef.get()).runOnUiThread(new FreePlanErrorToast(this, 0));
                    }
                    // Unlike the other screens, the free-plan screen finishes even when its
                    // activity reference is gone.
                    subscription.finish();
                    break;
                }
            case 8:
                {
                    ManageSubscriptionActivity activity = (ManageSubscriptionActivity) owner;
                    Reference ref = activity.activityRef;
                    if (ref != null && ref.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new ManageSubscriptionRunnable(this, 2));
                        activity.setOverlayVisible(false);
                        activity.finish();
                    }
                    return;
                }
            case 9:
                {
                    SettingsActivity activity = (SettingsActivity) owner;
                    Reference reference = activity.activityRef;
                    if (reference != null && reference.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new SettingsRunnable(this, 0));
                        activity.setOverlayVisible(false);
                        activity.finish();
                    }
                    return;
                }
            case 10:
                {
                    // Clears the saved ids, as the error replies do, but does not sign out of the
                    // sign-in client.
                    SignInActivity activity = (SignInActivity) owner;
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    editor.apply();
                    Reference reference = activity.activityRef;
                    if (reference != null && reference.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new SignInFailedRunnable(this, 2));
                    }
                    activity.setOverlayVisible(false);
                    return;
                }
            case 11:
                {
                    SubscriptionActivity activity = (SubscriptionActivity) owner;
                    Reference ref = activity.activityRef;
                    if (ref != null && ref.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new SubscriptionStatusRunnable(this, 9));
                        activity.setOverlayVisible(false);
                        activity.finish();
                    }
                    return;
                }
            default:
                ((CompletionHandler) (CompletionListener) owner).onResult(false);
                return;
        }
    }

    /**
     * Far edge of the child including the extra width m1.o0_2 adds and the far margin: right for
     * kind 0, bottom otherwise. For example, right 100 plus 4 plus margin 8 gives 112.
     */
    public int d(View view) {
        int currentKind = kind;
        int edge;
        int margin;
        switch (currentKind) {
            case 0:
                {
                    // The child's layout params must be m1.p0_2. Other params throw
                    // ClassCastException.
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    int right = view.getRight();
                    edge = m1.o0_2.J(view) + right;
                    margin = layoutParams.rightMargin;
                    break;
                }
            default:
                {
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    int bottom = view.getBottom();
                    edge = m1.o0_2.u(view) + bottom;
                    margin = layoutParams.bottomMargin;
                    break;
                }
        }
        return edge + margin;
    }

    /**
     * Near edge of the child less the extra width m1.o0_2 adds and the near margin: left for kind
     * 0, top otherwise. For example, left 20 minus 4 minus margin 8 gives 8.
     */
    public int e(View view) {
        int currentKind = kind;
        int edge;
        int margin;
        switch (currentKind) {
            case 0:
                {
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    edge = view.getLeft() - m1.o0_2.C(view);
                    margin = layoutParams.leftMargin;
                    break;
                }
            default:
                {
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    edge = view.getTop() - m1.o0_2.L(view);
                    margin = layoutParams.topMargin;
                    break;
                }
        }
        return edge - margin;
    }

    /**
     * Content limit of the target m1.o0_2: its n or o field minus the matching padding getter. For
     * example, 1080 minus 32 gives 1048.
     */
    public int f() {
        int currentKind = kind;
        Object owner = target;
        int size;
        int padding;
        switch (currentKind) {
            case 0:
                {
                    m1.o0_2 layoutManager = (m1.o0_2) owner;
                    size = layoutManager.n;
                    padding = layoutManager.F();
                    break;
                }
            default:
                {
                    m1.o0_2 layoutManager = (m1.o0_2) owner;
                    size = layoutManager.o;
                    padding = layoutManager.D();
                    break;
                }
        }
        return size - padding;
    }

    /**
     * Intentionally does nothing for this interface method.
     */
    @Override
    public void i() {}

    @Override
    public void onComplete(Task task) {
        int currentKind = kind;
        Object owner = target;
        switch (currentKind) {
            case 0:
                {
                    // Turns the task outcome into a continuation result. An exception becomes a
                    // failure result, cancellation calls f(null), and otherwise the task's result
                    // is passed on.
                    Exception exception = task.getException();
                    p8.j_2 continuation;
                    Object result;
                    if (exception == null) {
                        boolean canceled = task.isCanceled();
                        continuation = (p8.j_2) owner;
                        // Cancellation is checked only when there is no exception, so a failed
                        // task is reported as a failure, not as cancelled.
                        if (canceled) {
                            continuation.f(null);
                            return;
                        }
                        result = task.getResult();
                    } else {
                        continuation = (p8.j_2) owner;
                        result = g8.r_2.m(exception);
                    }
                    continuation.resumeWith(result);
                    return;
                }
            // Confirms the Google account still matches the stored user. A match calls
            // onAccountVerified(). A different account calls onAccountMismatch(). An error clears
            // the ids, relaunches sign-in and closes the host.
            case 1:
                {
                    ChatFragment fragment;
                    Intent intent;
                    try {
                        // If any required field is missing, the host activity is finished without
                        // reading the task.
                        if (((ChatFragment) owner).activityRef != null && ((ChatFragment) owner).activityRef.get() != null
                                && ((ChatFragment) owner).signInLauncher != null && ((ChatFragment) owner).prefs != null) {
                            GoogleSignInAccount result = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
                            String userId = ((ChatFragment) owner).prefs.getString("userId", null);
                            String providerId = ((ChatFragment) owner).prefs.getString("providerId", null);
                            // Needs both stored ids. The comparison of providerId to the account's
                            // b field ignores case.
                            if (userId != null && providerId != null && providerId.equalsIgnoreCase(result.b)) {
                                ((ChatFragment) owner).onAccountVerified();
                                return;
                            }
                            ((ChatFragment) owner).onAccountMismatch();
                            return;
                        }
                        if (((ChatFragment) owner).l() != null) {
                            ((ChatFragment) owner).l().finish();
                        }
                        return;
                    } catch (ApiException apiException) {
                        fragment = (ChatFragment) owner;
                        Reference ref = fragment.activityRef;
                        SharedPreferences preferences;
                        // Assigning preferences inside the condition means the editor below is
                        // only used when it is non-null.
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null || (preferences = fragment.prefs) == null) {
                            if (fragment.l() != null) {
                                Activity activity = fragment.l();
                                activity.finish();
                                return;
                            }
                            return;
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    } catch (Exception e) {
                        fragment = (ChatFragment) owner;
                        Reference ref = fragment.activityRef;
                        SharedPreferences preferences;
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null || (preferences = fragment.prefs) == null) {
                            if (fragment.l() != null) {
                                Activity activity = fragment.l();
                                activity.finish();
                                return;
                            }
                            return;
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    }
                    // The sign-in screen is launched before the host activity finishes, so the
                    // launcher is used while its host still exists.
                    fragment.signInLauncher.a(intent);
                    Activity activity = (Activity) fragment.activityRef.get();
                    activity.finish();
                    return;
                }
            // Same check as kind 1, but a match does nothing, and the host is never finished.
            // Missing fields just return.
            case 2:
                {
                    SavedFragment fragment;
                    Intent intent;
                    try {
                        if (((SavedFragment) owner).activityRef != null && ((SavedFragment) owner).activityRef.get() != null
                                && ((SavedFragment) owner).signInLauncher != null && ((SavedFragment) owner).prefs != null) {
                            GoogleSignInAccount result = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
                            String userId = ((SavedFragment) owner).prefs.getString("userId", null);
                            String providerId = ((SavedFragment) owner).prefs.getString("providerId", null);
                            if (userId != null && providerId != null && providerId.equalsIgnoreCase(result.b)) {
                                return;
                            }
                            ((SavedFragment) owner).onAccountMismatch();
                        }
                        return;
                    } catch (ApiException apiException) {
                        fragment = (SavedFragment) owner;
                        Reference ref = fragment.activityRef;
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null) {
                            return;
                        }
                        SharedPreferences prefs = fragment.prefs;
                        if (prefs == null) {
                            return;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    } catch (Exception e) {
                        fragment = (SavedFragment) owner;
                        Reference ref = fragment.activityRef;
                        if (ref == null || ref.get() == null || fragment.signInLauncher == null) {
                            return;
                        }
                        SharedPreferences prefs = fragment.prefs;
                        if (prefs == null) {
                            return;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        intent = new Intent((Context) fragment.activityRef.get(), SignInActivity.class);
                    }
                    fragment.signInLauncher.a(intent);
                    return;
                }
            case 3:
                try {
                    GoogleSignInAccount result = (GoogleSignInAccount) ((Task<?>) task).getResult(ApiException.class);
                    // The account is handed to the UI thread, and the subscription check starts
                    // only while the activity is alive. A dead reference is silently ignored.
                    if (((SettingsActivity) owner).activityRef != null && ((SettingsActivity) owner).activityRef.get() != null) {
                        ((Activity) ((SettingsActivity) owner).activityRef.get()).runOnUiThread(new DispatchRunnable(6, this, result));
                        ((SettingsActivity) owner).checkSubscription();
                    }
                } catch (Exception e) {
                    // On any failure, including a missing account, both ids are cleared from the
                    // "data" file and settings closes.
                    SettingsActivity activity = (SettingsActivity) owner;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("data", 0).edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    editor.apply();
                    activity.finish();
                }
                return;
            default:
                {
                    // Sign-out finished. This runs whatever the task's outcome, since the task is
                    // never inspected.
                    SignOutCallback callback = (SignOutCallback) owner;
                    Reference reference = callback.activity.activityRef;
                    SettingsActivity activity = callback.activity;
                    // Views and saved ids are cleared only while the activity is alive. The
                    // finish() after this block always runs.
                    if (reference != null && reference.get() != null) {
                        activity.accountView.setVisibility(8);
                        activity.signOutView.setVisibility(8);
                        SharedPreferences.Editor editor = activity.getSharedPreferences("data", 0).edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                        activity.signInClient.signOut();
                    }
                    activity.finish();
                    return;
                }
        }
    }
}
