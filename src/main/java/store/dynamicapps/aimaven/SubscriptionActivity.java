package store.dynamicapps.aimaven;

import app.listeners.ResponseDispatcher;
import app.listeners.SubscribeClickListener;
import app.listeners.SubscriptionClickListener;
import app.listeners.SubscriptionDialogClickListener;
import app.listeners.PurchaseDialogButtonColorListener;
import listeners.SubscriptionPurchasesListener;
import app.listeners.SubscriptionPlanToggleListener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.tasks.DelayedTask;

import java.lang.ref.WeakReference;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import okhttp3.OkHttpClient;

/**
 * An activity that presents a subscription screen with Standard and Premium
 * plans and weekly and lifetime payment options.
 * <p>
 * This activity lets users toggle between the plans, select a payment option and
 * start the purchase flow through Google Play Billing.
 */
public class SubscriptionActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity and outlives any single one.
     */
    public static OkHttpClient apiClient;
    // Toolbar component
    public MaterialToolbar toolbar;
    public ScrollView subscriptionScrollView;
    public LinearLayoutCompat standardPlanLayout;
    public TextView standardButton;
    public LinearLayoutCompat premiumPlanLayout;
    public TextView premiumAccessLabel;
    public TextView standardAccessLabel;
    public TextView selectedTitleText;
    public TextView billingInfoText;
    public TextView premiumButton;
    // Components for weekly and lifetime subscription
    public ImageView weeklySelectIndicator;
    public ImageView lifetimeSelectIndicator;
    public TextView weeklyPrice;
    public TextView lifetimePrice;
    public LinearLayoutCompat weeklyButton;
    public LinearLayoutCompat lifetimeButton;
    // Overlay view and loading progress bar
    public View overlayView;
    public TextView currentPlanTextView;
    public TextView downgradeTextView;
    public TextView currentLifetimeTextView;
    public ProgressBar loadingProgressBar;
    /**
     * These field initialisers are repeated in the constructor. Both run, with the same values.
     */
    public ProductDetails standardDetails = null;
    public ProductDetails premiumDetails = null;
    public ProductDetails.SubscriptionOfferDetails weeklyDetails = null;
    public ProductDetails.SubscriptionOfferDetails lifetimeDetails = null;
    public ProductDetails.SubscriptionOfferDetails pendingDetails = null;
    public ProductDetails weeklyOffer = null;
    public ProductDetails lifetimeOffer = null;
    public String standardPlanTag = "";
    public String premiumPlanTag = "";
    public String weeklyPlanTag = "";
    public String lifetimePlanTag = "";
    public SubscriptionPurchasesListener purchaseListener;
    public View playStoreInfoView;
    public View buyMoreCreditsView;
    public int weeklyCount = 1;
    public int lifetimeCount = 1;
    public SharedPreferences preferences;
    public AppCompatButton subscribeButton;
    public BillingClient billingClient;
    public WeakReference<Context> activityRef;
    /**
     * Not read in the methods here. delayResume is the flag that controls the resume delay.
     */
    public boolean checkCurrentPlan = true;
    /**
     * onResume resets this to "free", along with the lifetime, downgrade and pending flags. The
     * query that follows rebuilds them.
     */
    public String currentPlan = "free";
    /**
     * Reset in onResume with the other plan flags, so a finished downgrade does not linger.
     */
    public boolean weeklyFlag = false;
    public boolean lifetimeFlag = false;
    public boolean downgradeFlag = false;
    public boolean pendingFlag = false;
    public boolean delayResume = false;
    /**
     * Set when a purchase query answers with a purchase list.
     */
    public boolean subscribed = false;

    public SubscriptionActivity() {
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
    }

    public static boolean isFirebaseTestLab(SubscriptionActivity subscriptionActivity) {

        // Without a live context this returns false.
        if (subscriptionActivity.activityRef == null || subscriptionActivity.activityRef.get() == null) {
            return false;
        }

        // Retrieves a system setting indicating whether the app is running on Firebase Test Lab.
        String value = Settings.System.getString(subscriptionActivity.activityRef.get().getContentResolver(),
                "firebase.test.lab");
        // Returns true if the setting is "true", indicating Firebase Test Lab context.
        return "true".equals(value);
    }

    public static void launchPurchase(
            final SubscriptionActivity subscriptionActivity,
            final ProductDetails subscriptionProduct,
            final ProductDetails.SubscriptionOfferDetails subscriptionOffer) {

        if (subscriptionActivity.activityRef == null || subscriptionActivity.activityRef.get() == null) {
            return;
        }
        // Detaches the view from any earlier dialog before it is replaced with a freshly inflated
        // one.
        if (subscriptionActivity.playStoreInfoView.getParent() != null) {
            ((ViewGroup) subscriptionActivity.playStoreInfoView.getParent()).removeView(subscriptionActivity.playStoreInfoView);
        }
        subscriptionActivity.playStoreInfoView = subscriptionActivity.getLayoutInflater().inflate(R.layout.playstore_info_layout, null);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(subscriptionActivity.activityRef.get());
        builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
        builder.setView(subscriptionActivity.playStoreInfoView);
        // Unlike the fragment, Close routes through the activity's own listener instead of a plain
        // dismiss.
        builder.setNegativeButton(subscriptionActivity.getResources().getString(R.string.close), new SubscriptionDialogClickListener(subscriptionActivity, 5));
        builder.setPositiveButton(subscriptionActivity.getResources().getString(R.string.accept),
                new SubscribeClickListener(subscriptionActivity, subscriptionProduct, subscriptionOffer, 1));

        builder.setCancelable(false);

        AlertDialog aDialog = builder.create();

        // This show listener does not take the activity, only the dialog.
        aDialog.setOnShowListener(new PurchaseDialogButtonColorListener(aDialog, 3));

        aDialog.show();
    }

    /**
     * Posts an int value to the UI thread using a Runnable if the reference to the Activity is not null.
     *
     * @param value The int value to be posted to the UI thread.
     */
    public static void postIntToUi(SubscriptionActivity subscriptionActivity, int value) {
        // Posting is skipped once onDestroy has cleared the reference.
        if (subscriptionActivity.activityRef != null && subscriptionActivity.activityRef.get() != null) {
            ((Activity) subscriptionActivity.activityRef.get()).runOnUiThread(new app.subscription.SubscriptionUiTask(subscriptionActivity, value, 3));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription);

        // The activity refers to itself weakly, so callbacks that hold the reference do not keep
        // it alive after destroy.
        activityRef = new WeakReference<>(this);
        // Initializing the Toolbar
        toolbar = findViewById(R.id.subscriptionToolbar);

        toolbar.setNavigationOnClickListener(new SubscriptionClickListener(this, 2));

        toolbar.setNavigationContentDescription("Back button");

        buyMoreCreditsView = getLayoutInflater().inflate(R.layout.buy_more_credits_info_dialog, null);

        // Informative text about Buy more credits offer
        TextView buyMoreCreditsInfoButton = findViewById(R.id.buy_more_credits_info_button);
        buyMoreCreditsInfoButton.setOnClickListener(new SubscriptionClickListener(this, 3));

        // ScrollView containing the subscription content
        subscriptionScrollView = findViewById(R.id.subscriptionScrollView);

        // Standard Plan Label and Layout
        standardPlanLayout = findViewById(R.id.subscriptionStandardPlanLayout);
        // Premium Plan Label and Layout
        premiumPlanLayout = findViewById(R.id.subscriptionPremiumPlanLayout);

        // Premium Plan Label for Access information
        premiumAccessLabel = findViewById(R.id.premium_access_label);
        // Standard Plan Label for Access information
        standardAccessLabel = findViewById(R.id.standard_access_label);

        // Title text showing the selected subscription plan
        selectedTitleText = findViewById(R.id.subscriptionSelectedTitleText);

        // Information text for billing details
        billingInfoText = findViewById(R.id.subscriptionBillingInfo);

        // Making text scrollable (if necessary)
        billingInfoText.setMovementMethod(new ScrollingMovementMethod());

        // Indicators showing whether a plan (weekly or lifetime) is selected
        weeklySelectIndicator = findViewById(R.id.weekly_select_indicator);
        lifetimeSelectIndicator = findViewById(R.id.lifetime_select_indicator);

        // Defining colors
        int bkgrColorToSet = Color.parseColor("#CAC4D0");
        int bkgrColorToReset = Color.parseColor("#39404D");

        // Button to select the Standard plan
        standardButton = findViewById(R.id.standardButton);
        // Underlining text using SpannableString
        SpannableString string = new SpannableString("Standard");
        // The end index 8 matches the length of "Standard"; a different label needs a matching
        // bound.
        string.setSpan(new UnderlineSpan(), 0, 8, 0);
        standardButton.setText(string);

        // Set onClick listener for the standard button
        standardButton.setOnClickListener(
                new SubscriptionPlanToggleListener(this, bkgrColorToSet, bkgrColorToReset, 0));

        // Button to select the Premium plan
        premiumButton = findViewById(R.id.premiumButton);

        // Set onClick listener for the premium button
        premiumButton.setOnClickListener(
                new SubscriptionPlanToggleListener(this, bkgrColorToReset, bkgrColorToSet, 1));

        // Price text views for weekly and lifetime plans
        weeklyPrice = findViewById(R.id.weekly_price);
        lifetimePrice = findViewById(R.id.lifetime_price);

        // Buttons for selecting the weekly and lifetime plans
        weeklyButton = findViewById(R.id.weekly_button);

        // Set onClickListener for the weekly button
        weeklyButton.setOnClickListener(new SubscriptionClickListener(this, 4));

        lifetimeButton = findViewById(R.id.lifetime_button);

        // Set onClickListener for the lifetime button
        lifetimeButton.setOnClickListener(new SubscriptionClickListener(this, 5));

        // Overlay view for loading state
        overlayView = findViewById(R.id.overlayView);

        // ProgressBar for loading indicator
        loadingProgressBar = findViewById(R.id.loadingProgressbar);

        currentPlanTextView = findViewById(R.id.current_plan_text_view);

        downgradeTextView = findViewById(R.id.downgrade_in_progress_text_view);

        currentLifetimeTextView = findViewById(R.id.current_lifetime_text_view);

        // Initialize listener for purchase updates
        purchaseListener = new SubscriptionPurchasesListener(this);

        // Initialize the Google Play Billing Library (BillingClient)
        Context context = activityRef.get();
        billingClient = BillingClient.newBuilder(context).setListener(purchaseListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // Connects asynchronously, and the dispatcher handles the setup result.
        billingClient.startConnection(new ResponseDispatcher(this, 2));

        // Subscribe button to start the subscription process
        subscribeButton = findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(new SubscriptionClickListener(this, 6));

        // Layout for Play Store info dialog
        playStoreInfoView = getLayoutInflater().inflate(R.layout.playstore_info_layout, null);

        // SharedPreferences for storing ChatFragment counter
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        // Terms of Use link
        TextView termsOfUse = findViewById(R.id.termsOfUse);

        termsOfUse.setOnClickListener(new SubscriptionClickListener(this, 0));

        // Privacy Policy link
        TextView privacyPolicy = findViewById(R.id.privacyPolicy);

        privacyPolicy.setOnClickListener(new SubscriptionClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (activityRef != null) {
            // Only cleared, not nulled. Later guards still see get() return null and skip their
            // work.
            activityRef.clear();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Posted before the plan state is reset, so the UI change is queued ahead of the delayed
        // refresh.
        setOverlayVisible(true);

        // The state is reset before the delayed refresh, so stale plan flags from an earlier
        // resume are never shown.
        currentPlan = "free";
        lifetimeFlag = false;
        downgradeFlag = false;
        pendingFlag = false;
        weeklyFlag = false;

        long delay = 0;
        if (delayResume) {
            // A 3000 ms wait when delayResume is set. Otherwise the refresh is posted with no
            // delay, but still after the current frame's work.
            delay = 3000;
        }
        // Post a delayed action to the delayResumedHandler after 0 or 3 seconds
        Handler delayResumedHandler = new Handler(Looper.getMainLooper());
        delayResumedHandler.postDelayed(new DelayedTask(this, 24), delay);
    }

    /**
     * Posts a boolean value to the UI thread using a Runnable if the reference to the Activity is not null.
     *
     * @param value The boolean value to be posted to the UI thread.
     */
    public final void setOverlayVisible(boolean value) {
        if (activityRef != null && activityRef.get() != null) {
            ((Activity) activityRef.get()).runOnUiThread(new runnables.UiRunnable(11, this, value));
        }
    }
}
