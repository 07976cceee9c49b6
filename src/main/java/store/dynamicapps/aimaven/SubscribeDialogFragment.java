package store.dynamicapps.aimaven;

import app.listeners.SubscribeDialogRunnable;
import listeners.SubscribeDialogClickListener;
import app.listeners.ResponseDispatcher;
import app.listeners.EmptyDialogClickListener;
import app.listeners.PurchaseDialogButtonColorListener;
import app.listeners.SubscribeClickListener;
import app.listeners.PlanToggleListener;
import app.listeners.SubscribeDialogHost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.appbar.MaterialToolbar;

import app.tasks.DelayedTask;

import app.billing.PurchasesListener;

import java.lang.ref.WeakReference;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A [DialogFragment] that presents a subscription screen with Standard and Premium
 * plans and weekly and lifetime payment options.
 *
 * This dialog lets users toggle between the plans, select a payment option and
 * start the purchase flow through Google Play Billing.
 */
public class SubscribeDialogFragment extends DialogFragment {
    /**
     * Set by the caller, not here; onDismiss casts it to ChatFragment, so anything else assigned
     * here fails with a ClassCastException on dismiss.
     */
    public SubscribeDialogHost closeListener;
    /**
     * Held weakly so the dialog never keeps the host alive. Every use checks get() for null first,
     * and the casts to Activity assume the attached context is an Activity.
     */
    public WeakReference<Context> activityRef;
    public BillingClient billingClient;
    public ScrollView subscriptionScrollView;
    public LinearLayoutCompat standardPlanLayout;
    public TextView standardButton;
    public LinearLayoutCompat premiumPlanLayout;
    public Dialog dialog;
    public TextView premiumAccessLabel;
    public TextView standardAccessLabel;
    public TextView selectedTitleText;
    public TextView billingInfoText;
    public TextView premiumButton;
    public LayoutInflater layoutInflater;
    public ImageView weeklySelectIndicator;
    public ImageView lifetimeSelectIndicator;
    public TextView weeklyPrice;
    public TextView lifetimePrice;
    public AppCompatButton subscribeButton;
    public LinearLayoutCompat weeklyOptionLayout;
    public LinearLayoutCompat lifetimeOptionLayout;
    public View overlayView;
    public TextView weeklyCurrentLabel;
    public TextView lifetimeCurrentLabel;
    public ProgressBar loadingProgressBar;
    public ProductDetails standardDetails;
    public ProductDetails premiumDetails;
    public ProductDetails.SubscriptionOfferDetails weeklyDetails;
    public ProductDetails.SubscriptionOfferDetails lifetimeDetails;
    public ProductDetails.SubscriptionOfferDetails pendingDetails;
    public ProductDetails weeklyOffer;
    public ProductDetails lifetimeOffer;
    public PurchasesListener purchaseListener;
    public View playStoreInfoView;
    public View buyMoreCreditsView;
    public SharedPreferences preferences;
    /**
     * Both counts start at 1 in the constructor, not at the zero that defaultValue would suggest.
     */
    public int weeklyCount;
    public int lifetimeCount;
    public static final int defaultValue = 0;
    public String standardPlanTag;
    public String premiumPlanTag;
    public String weeklyPlanTag;
    public String lifetimePlanTag;
    /**
     * Cleared on every attach. When set at dismiss time, it makes the host show its overlay and
     * run a follow-up action after 3 seconds.
     */
    public boolean refreshOnDismiss;
    /**
     * Read from the "new_user_key" argument when arguments are present, and false otherwise.
     */
    public boolean newUser;
    public SubscribeDialogFragment() {
        this.refreshOnDismiss = false;
        this.standardDetails = null;
        this.premiumDetails = null;
        this.weeklyDetails = null;
        this.lifetimeDetails = null;
        this.pendingDetails = null;
        this.weeklyOffer = null;
        this.lifetimeOffer = null;
        this.purchaseListener = null;
        this.playStoreInfoView = null;
        this.buyMoreCreditsView = null;
        this.weeklyCount = 1;
        this.lifetimeCount = 1;
        this.standardPlanTag = "";
        this.premiumPlanTag = "";
        this.weeklyPlanTag = "";
        this.lifetimePlanTag = "";
        this.newUser = false;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A fresh reference on each attach replaces any that an earlier detach or destroy cleared.
        activityRef = new WeakReference<>(context);
        refreshOnDismiss = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them newUser keeps its constructor default of false.
        if (getArguments() != null) {
            newUser = getArguments().getBoolean("new_user_key");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the subscription dialog layout
        View view = inflater.inflate(R.layout.dialog_subscribe, container, false);

        // layoutInflater is only assigned in onCreateDialog(), so this returns no view unless the dialog was
        // built first with a live context.
        if (activityRef == null || activityRef.get() == null || layoutInflater == null) {
            return null;
        }

        MaterialToolbar toolbar = view.findViewById(R.id.subscriptionToolbar);

        toolbar.setNavigationOnClickListener(new SubscribeDialogClickListener(this, 2));

        // Inflated once with no parent and kept for the credits info button (case 3) to show
        // later.
        buyMoreCreditsView = layoutInflater.inflate(R.layout.buy_more_credits_info_dialog, null);

        // Informative text about Buy more credits offer
        TextView buyMoreCreditsInfoButton = view.findViewById(R.id.buy_more_credits_info_button);
        buyMoreCreditsInfoButton.setOnClickListener(new SubscribeDialogClickListener(this, 3));

        // ScrollView containing the subscription content
        subscriptionScrollView = view.findViewById(R.id.subscriptionScrollView);

        // Standard Plan Label and Layout
        standardPlanLayout = view.findViewById(R.id.subscriptionStandardPlanLayout);
        // Premium Plan Label and Layout
        premiumPlanLayout = view.findViewById(R.id.subscriptionPremiumPlanLayout);

        // Standard Plan Label for Access information
        standardAccessLabel = view.findViewById(R.id.standard_access_label);

        // Premium Plan Label for Access information
        premiumAccessLabel = view.findViewById(R.id.premium_access_label);

        // Title text showing the selected subscription plan
        selectedTitleText = view.findViewById(R.id.subscriptionSelectedTitleText);

        // Information text for billing details
        billingInfoText = view.findViewById(R.id.subscriptionBillingInfo);

        // Making text scrollable (if necessary)
        billingInfoText.setMovementMethod(new ScrollingMovementMethod());

        // Indicators showing whether a plan (weekly or lifetime) is selected
        weeklySelectIndicator = view.findViewById(R.id.weekly_select_indicator);
        lifetimeSelectIndicator = view.findViewById(R.id.lifetime_select_indicator);

        // Defining colors
        int bkgrColorToSet = Color.parseColor("#CAC4D0");
        int bkgrColorToReset = Color.parseColor("#39404D");

        // Button to select the Standard plan
        standardButton = view.findViewById(R.id.standardButton);
        // Underlining text using SpannableString
        SpannableString string = new SpannableString("Standard");
        // The span covers characters 0 to 8, which is exactly the length of "Standard"; changing
        // the text without changing the end index would throw or underline the wrong range.
        string.setSpan(new UnderlineSpan(), 0, 8, 0);
        standardButton.setText(string);

        // Set onClick listener for the standard button
        standardButton.setOnClickListener(new PlanToggleListener(this, bkgrColorToSet, bkgrColorToReset, 0));

        // Button to select the Premium plan
        premiumButton = view.findViewById(R.id.premiumButton);

        // Set onClick listener for the premium button
        premiumButton.setOnClickListener(new PlanToggleListener(this, bkgrColorToReset, bkgrColorToSet, 1));

        // Price text views for weekly and lifetime plans
        weeklyPrice = view.findViewById(R.id.weekly_price);
        lifetimePrice = view.findViewById(R.id.lifetime_price);

        // Buttons for selecting the weekly and lifetime plans
        weeklyOptionLayout = view.findViewById(R.id.weekly_button);

        // Weekly select button
        weeklyOptionLayout.setOnClickListener(new SubscribeDialogClickListener(this, 4));

        lifetimeOptionLayout = view.findViewById(R.id.lifetime_button);

        // Lifetime select button
        lifetimeOptionLayout.setOnClickListener(new SubscribeDialogClickListener(this, 5));

        // Overlay view for loading state
        overlayView = view.findViewById(R.id.overlayView);

        // ProgressBar for loading indicator
        loadingProgressBar = view.findViewById(R.id.loadingProgressbar);

        weeklyCurrentLabel = view.findViewById(R.id.current_plan_text_view);

        // Looked up but not stored in a field, unlike the activity's downgradeTextView.
        TextView downgradeInProgressTextView = view.findViewById(R.id.downgrade_in_progress_text_view);

        lifetimeCurrentLabel = view.findViewById(R.id.current_lifetime_text_view);

        // Initialize listener for purchases updates
        purchaseListener = new PurchasesListener(this, 28);

        // Initialize the Google Play Billing Library (BillingClient)
        Context context = activityRef.get();
        billingClient = BillingClient.newBuilder(context).setListener(purchaseListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // Starts the connection. The dispatcher receives the setup result, and the product queries
        // depend on it.
        billingClient.startConnection(new ResponseDispatcher(this, 1));

        // Subscribe button to start the subscription process
        subscribeButton = view.findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(new SubscribeDialogClickListener(this, 6));

        // Layout for Play Store info dialog
        playStoreInfoView = layoutInflater.inflate(R.layout.playstore_info_layout, null);

        // SharedPreferences for storing ChatFragment counter
        preferences = activityRef.get().getSharedPreferences("data", Context.MODE_PRIVATE);

        // Terms of Use link
        TextView termsOfUse = view.findViewById(R.id.termsOfUse);

        termsOfUse.setOnClickListener(new SubscribeDialogClickListener(this, 0));

        // Privacy Policy link
        TextView privacyPolicy = view.findViewById(R.id.privacyPolicy);

        privacyPolicy.setOnClickListener(new SubscribeDialogClickListener(this, 1));

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (purchaseListener != null) {
            purchaseListener = null;
        }
        // Ends the connection only if isReady() reports it as ready. Otherwise billingClient keeps its
        // reference.
        if (billingClient != null && billingClient.isReady()) {
            // Releasing the BillingClient connection
            billingClient.endConnection();
            billingClient = null;
        }
        if (activityRef != null) {
            // Cleared and nulled, so every later activityRef guard in this class becomes a no-op.
            activityRef.clear();
            activityRef = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Initial UI work is posted to the UI thread only while the context is still alive.
        if (activityRef != null && activityRef.get() != null) {
            ((Activity) activityRef.get()).runOnUiThread(new SubscribeDialogRunnable(this, 0));
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activityRef == null || activityRef.get() == null) {
            // With no live context, this returns the previous dialog, which may be null.
            return dialog;
        } else {
            dialog = new Dialog(activityRef.get(), android.R.style.ThemeOverlay_Material_Dark_ActionBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            layoutInflater = LayoutInflater.from(activityRef.get());
            // Inflates the same layout that onCreateView() inflates, as the dialog's own content view.
            View dialogView = layoutInflater.inflate(R.layout.dialog_subscribe, null);
            dialog.setContentView(dialogView);

            Window window = dialog.getWindow();

            if (window != null) {
                // Set the width and height of the dialog window
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                // Make the background transparent
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return dialog;
    }

    /**
     * Posts an int value to the UI thread using a Runnable if the reference to the Activity is not null.
     *
     * @param value The int value to be posted to the UI thread.
     */
    public final void postIntToUi(int value) {
        if (activityRef != null && activityRef.get() != null) {
            ((Activity) activityRef.get()).runOnUiThread(new app.subscription.SubscriptionUiTask(this, value, 2));
        }
    }

    /**
     * Posts a boolean value to the UI thread using a Runnable if the reference to the Activity is not null.
     *
     * @param value The boolean value to be posted to the UI thread.
     */
    public final void setOverlayVisible(boolean value) {
        if (activityRef != null && activityRef.get() != null) {
            ((Activity) activityRef.get()).runOnUiThread(new runnables.UiRunnable(10, this, value));
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        if (closeListener != null) {
            ChatFragment chatFragment = (ChatFragment) closeListener;

            // The host shows its overlay only if its own context is still alive. The delayed
            // action is posted either way.
            if (refreshOnDismiss) {
                if (chatFragment.activityRef != null && chatFragment.activityRef.get() != null) {
                    // Activate the overlay view
                    chatFragment.setOverlayVisible(true);
                }
                // Post a delayed action after 3 seconds
                new Handler().postDelayed(new DelayedTask(chatFragment, 22), 3000L);
            }

            Bundle bundle = new Bundle();
            bundle.putString("item_list_id", "onDialogClose_click");
            bundle.putString("item_name", "onDialogClose");

            // Log an event for dialog close
            ((ChatFragment) closeListener).analytics.logEvent("select_item", bundle);
        }

        if (purchaseListener != null) {
            purchaseListener = null;
        }

        // Releasing the BillingClient connection
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        if (activityRef != null && activityRef.get() != null) {
            if (preferences != null) {
                int counter =
                        preferences.getInt("chatFragmentCounter", 0);
                // The counter cycles from 0 to 3 and then wraps to 0. For example, a stored value
                // of 3 becomes 0, and a missing key becomes 1.
                if (++counter > 3) {
                    counter = 0;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("chatFragmentCounter", counter);
                // apply() writes asynchronously, so a read immediately afterwards through another
                // preferences instance may still see the old value.
                editor.apply();
            }
        }
    }

    public static void showPlayStoreInfo(
            final SubscribeDialogFragment dialogFragment,
            final ProductDetails subscriptionProduct,
            final ProductDetails.SubscriptionOfferDetails subscriptionOffer) {

        if (dialogFragment.activityRef == null || dialogFragment.activityRef.get() == null) {
            return;
        }
        // The view may still be attached to an earlier dialog; it is detached before a fresh copy
        // is inflated in its place.
        if (dialogFragment.playStoreInfoView.getParent() != null) {
            ((ViewGroup) dialogFragment.playStoreInfoView.getParent()).removeView(dialogFragment.playStoreInfoView);
        }
        // Uses layoutInflater from onCreateDialog(), so this assumes the dialog has already been created.
        dialogFragment.playStoreInfoView = dialogFragment.layoutInflater.inflate(R.layout.playstore_info_layout, null);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(dialogFragment.activityRef.get());
        builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
        builder.setView(dialogFragment.playStoreInfoView);
        // Close only dismisses. Accept passes the product and offer on to start the purchase.
        builder.setNegativeButton(dialogFragment.requireContext().getString(R.string.close), new EmptyDialogClickListener(1));

        builder.setPositiveButton(
                dialogFragment.requireContext().getString(R.string.accept),
                new SubscribeClickListener(dialogFragment, subscriptionProduct, subscriptionOffer, 0));

        // Called before create() builds the dialog.
        builder.setCancelable(false);

        AlertDialog aDialog = builder.create();

        // The show listener gets the built dialog so it can act on its buttons once shown.
        aDialog.setOnShowListener(new PurchaseDialogButtonColorListener(aDialog, 1));

        aDialog.show();
    }

    /**
     * Checks if the code is running on Firebase TestLab.
     *
     * @return true if running on Firebase TestLab, false otherwise.
     */
    public static boolean isFirebaseTestLab(SubscribeDialogFragment dialogFragment) {

        // Without a live context this reports false, so callers treat the device as ordinary.
        if (dialogFragment.activityRef == null || dialogFragment.activityRef.get() == null) {
            return false;
        }

        // Retrieves a system setting indicating whether the app is running on Firebase Test Lab.
        String value = Settings.System.getString(dialogFragment.activityRef.get().getContentResolver(),
                "firebase.test.lab");
        // Returns true if the setting is "true", indicating Firebase Test Lab context.
        return "true".equals(value);
    }
}
