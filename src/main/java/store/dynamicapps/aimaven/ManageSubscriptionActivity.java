/*
 * Shows the user's subscription state for a premium and a standard tier, with buttons to manage
 * purchases and buy credit. onCreate binds the views and gives each button a
 * ManageSubscriptionClickListener with its own action code (0 to 3). onResume shows the loading
 * overlay, builds the shared HTTP client if needed, and sends a request for the subscription,
 * whose response goes to ResponseDispatcher with code 8. The public fields hold the views and the
 * per-tier values (plan name, expiry, price, auto-renew, lifetime, credit) so that listeners and
 * runnables outside the class can read and fill them. Overlay changes go through
 * setOverlayVisible, which stops posting once the activity is destroyed.
 */
package store.dynamicapps.aimaven;

import app.listeners.ManageSubscriptionClickListener;
import app.listeners.ResponseDispatcher;
import app.listeners.ApiAuthenticator;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import okhttp3.OkHttpClient;

import runnables.UiRunnable;

public class ManageSubscriptionActivity extends AppCompatActivity {

    /**
     * Static, so one client serves every instance of this screen and survives its recreation; it
     * is built lazily in onResume.
     */
    public static OkHttpClient apiClient;
    /**
     * Lets background callbacks reach this activity without keeping it alive; onDestroy clears it,
     * and setOverlayVisible checks it before each use.
     */
    public WeakReference<Activity> activityRef;
    public String premiumPlanName = "", standardPlanName = "";
    public AppCompatButton premiumTierBuyCreditButton, standardTierBuyCreditButton;
    public BuyCreditDialogFragment buyCreditDialog;
    public View playStoreInfoView = null, overlayView;
    public boolean isPremium = false, isStandard = false;
    public String premiumExpiry = "", standardExpiry = "";
    public boolean premiumAutoRenew = false, standardAutoRenew = false;
    public String premiumPrice = "", standardPrice = "";
    public boolean premiumLifetime = false, standardLifetime = false, isLoading = false;
    public double premiumCredit = 0.0f, standardCredit = 0.0f;
    public ProgressBar loadingProgressBar;
    
    public LinearLayoutCompat premiumTierLayout, premiumTierSubscriptionLayout, premiumTierLifetimeLayout, premiumTierCreditLayout;
    public LinearLayoutCompat standardTierLayout, standardTierSubscriptionLayout, standardTierLifetimeLayout, standardTierCreditLayout;    
    public TextView premiumTierStartText, premiumTierEndText, premiumTierAutoRenewText, premiumTierDowngradeText, premiumTierLifetimeStartText;
    public LinearProgressIndicator premiumTierCreditIndicator;
    public TextView standardTierStartText, standardTierEndText, standardTierAutoRenewText, standardTierLifetimeStartText;
    public LinearProgressIndicator standardTierCreditIndicator;
    public TextView premiumTierCreditText, standardTierCreditText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_subscription);

        // Must be set before onResume, because setOverlayVisible returns without effect while this
        // reference is null or cleared.
        activityRef = new WeakReference<>(this);

        MaterialToolbar toolbar = findViewById(R.id.manageSubscriptionToolbar);
        toolbar.setNavigationOnClickListener(new ManageSubscriptionClickListener(this, 0));

        loadingProgressBar = findViewById(R.id.loadingProgressbar);
        overlayView = findViewById(R.id.overlayView);

        getSharedPreferences("data", MODE_PRIVATE);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, so the view is not attached to this screen's layout here
        // and the root's layout parameters from XML are not applied.
        playStoreInfoView = inflater.inflate(R.layout.playstore_info_layout, null);

        AppCompatButton managePurchasesButton = findViewById(R.id.managePurchasesButton);
        managePurchasesButton.setOnClickListener(new ManageSubscriptionClickListener(this, 1));

        standardTierBuyCreditButton = findViewById(R.id.standard_tier_buy_credit_button);
        standardTierBuyCreditButton.setOnClickListener(new ManageSubscriptionClickListener(this, 2));

        premiumTierBuyCreditButton = findViewById(R.id.premium_tier_buy_credit_button);
        premiumTierBuyCreditButton.setOnClickListener(new ManageSubscriptionClickListener(this, 3));

        // Premium Tier
        premiumTierLayout = findViewById(R.id.premium_tier_layout);
        premiumTierSubscriptionLayout = findViewById(R.id.premium_tier_subscription_layout);
        premiumTierStartText = findViewById(R.id.premium_tier_subscription_start_text_view);
        premiumTierEndText = findViewById(R.id.premium_tier_subscription_end_text_view);
        premiumTierAutoRenewText = findViewById(R.id.premium_tier_subscription_auto_renew_text_view);
        premiumTierDowngradeText = findViewById(R.id.premium_tier_subscription_downgrade_to_standard_text_view);
        premiumTierLifetimeLayout = findViewById(R.id.premium_tier_lifetime_layout);
        premiumTierLifetimeStartText = findViewById(R.id.premium_tier_lifetime_start_text_view);
        premiumTierCreditLayout = findViewById(R.id.premium_tier_credit_layout);
        premiumTierCreditIndicator = findViewById(R.id.premium_tier_available_credit);
        premiumTierCreditText = findViewById(R.id.premium_tier_available_credit_text);
        premiumTierBuyCreditButton = findViewById(R.id.premium_tier_buy_credit_button);

        // Standard Tier
        standardTierLayout = findViewById(R.id.standard_tier_layout);
        standardTierSubscriptionLayout = findViewById(R.id.standard_tier_subscription_layout);
        standardTierStartText = findViewById(R.id.standard_tier_subscription_start_text_view);
        standardTierEndText = findViewById(R.id.standard_tier_subscription_end_text_view);
        standardTierAutoRenewText = findViewById(R.id.standard_tier_subscription_auto_renew_text_view);
        standardTierLifetimeLayout = findViewById(R.id.standard_tier_lifetime_layout);
        standardTierLifetimeStartText = findViewById(R.id.standard_tier_lifetime_start_text_view);
        standardTierCreditLayout = findViewById(R.id.standard_tier_credit_layout);
        standardTierCreditIndicator = findViewById(R.id.standard_tier_available_credit);
        standardTierCreditText = findViewById(R.id.standard_tier_available_credit_text);
        standardTierBuyCreditButton = findViewById(R.id.standard_tier_buy_credit_button);        
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // After clear(), setOverlayVisible does nothing, so late network callbacks make no UI changes.
        if (activityRef != null) activityRef.clear();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The overlay is raised on every resume, before the request is sent, so the screen is
        // covered for each reload and not only the first one.
        setOverlayVisible(true);

        // Only the first resume in the process builds the client; later resumes, including those
        // of new instances, reuse it.
        if (apiClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // A read timeout of zero means OkHttp never times out while waiting for response data.
            builder.readTimeout(0, TimeUnit.MILLISECONDS);

            // The application context, not the activity, is passed into the long-lived static
            // client, so the client keeps no reference to this screen.
            builder.authenticator(new ApiAuthenticator(getApplicationContext()));

            apiClient = builder.build();
        }

        // Get user's subscription
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.backend.example/production/api/user/subscription");
        Request request = requestBuilder.build();

        // enqueue returns at once and runs the call on OkHttp's own threads, so any view change
        // from the response has to be posted back to the UI thread.
        apiClient.newCall(request).enqueue(new ResponseDispatcher(this, 8));
    }

    /**
     * Parses an ISO-8601 date-time with a zone or offset and prints it with an English month name,
     * unpadded day, four-digit year and 12-hour clock, e.g. a value at 14:07 prints as "<Month>
     * <d>, <yyyy> - 2:07 PM (UTC)"; text that does not parse throws DateTimeParseException.
     */
    public static String formatDate(ManageSubscriptionActivity activity, String isoDate) {
        return ZonedDateTime.parse(isoDate).format(DateTimeFormatter.ofPattern("MMMM d, yyyy - h:mm a '(UTC)'", Locale.ENGLISH));
    }

    /**
     * Posts UiRunnable action 7 with the flag to the UI thread, so it may be called from network
     * threads; it does nothing once the activity reference is cleared.
     */
    public final void setOverlayVisible (boolean loading) {
        if (activityRef != null && activityRef.get() != null)
        activityRef.get().runOnUiThread(new UiRunnable(7, this, loading));
    }

}
