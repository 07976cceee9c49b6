/*
 * Builds the settings screen, wires each row to a listener by a numeric action code, and on every
 * resume works out who is signed in and then asks the server for that user's subscription.
 * onResume first checks the "data" preferences for a saved username and password and uses them if
 * both are present. Otherwise it tries a silent Google sign-in. The saved-credential path and an
 * already successful silent sign-in both call loadSubscription, whose reply goes to
 * ResponseDispatcher on an OkHttp worker thread. activityRef is the handle every path checks
 * before touching the activity, and onDestroy clears it.
 */
package store.dynamicapps.aimaven;

import app.listeners.ApiAuthenticator;
import app.listeners.ProgressBarDrawable;
import app.listeners.AnimatingLongClickListener;
import app.listeners.PressAnimationTouchListener;
import app.listeners.ResponseDispatcher;
import app.listeners.MultiActionRunnable;
import app.listeners.SettingsClickListener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import app.listeners.MultiActionClickListener;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import runnables.UiRunnable;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;


import okhttp3.Request;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import okhttp3.OkHttpClient;

public class SettingsActivity extends AppCompatActivity {
    public WeakReference<Activity> activityRef;
    public MaterialToolbar toolbar;
    public TextView usernameTextView;
    public LinearLayoutCompat userInfoLayout;
    public MaterialButton signOutButton;
    public TextView subscriptionLabel;
    public LinearLayoutCompat subscriptionLayout;
    public LinearLayoutCompat freePlanLayout;
    public View helpDeskView = null;
    public static OkHttpClient apiClient;
    public GoogleSignInOptions signInOptions;
    public GoogleSignInClient signInClient;
    public FirebaseAnalytics analytics;
    public String plan = "free";
    public boolean hasProducts = false;
    public ProgressBar progressBar;
    public View overlayView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        activityRef = new WeakReference<>(this);

        analytics = FirebaseAnalytics.getInstance(this);

        // Opens the subscription screen only on a fresh launch that asked for it; on recreation
        // savedInstanceState is non-null, so it is not pushed again.
        if (savedInstanceState == null && getIntent() != null && getIntent().getBooleanExtra("upgradeNow", false)) {
            Intent i = new Intent(getApplicationContext(), SubscriptionActivity.class);
            startActivity(i);
        }

        toolbar = findViewById(R.id.settingsToolBar);
        // Each SettingsClickListener gets this activity and an integer code that selects its
        // action; codes 0 to 6 are spread over the rows below.
        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 1));
        toolbar.setNavigationContentDescription("Back button");

        usernameTextView = findViewById(R.id.usernameTextView);
        userInfoLayout = findViewById(R.id.userInfoLayout);
        signOutButton = findViewById(R.id.signOutButton);

        signOutButton.setOnClickListener(new SettingsClickListener(this, 2));

        subscriptionLabel = findViewById(R.id.subscriptionLabel);

        int blue = Color.parseColor("#0D1117");
        int bgcolor = Color.parseColor("#171b20");


        ProgressBarDrawable drawable = new ProgressBarDrawable(blue, bgcolor);


        subscriptionLayout = findViewById(R.id.subscriptionLayout);


        subscriptionLayout.setBackground(drawable);

        // The same animator and drawable go to both the long-click and the touch listener, so both
        // act on one animation.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        subscriptionLayout.setOnLongClickListener(new AnimatingLongClickListener(animator, drawable));
        subscriptionLayout.setOnTouchListener(new PressAnimationTouchListener(animator, drawable));


        // Inflate help desk layout once
        helpDeskView = getLayoutInflater().inflate(R.layout.help_desk_layout, null);

        subscriptionLayout.setOnClickListener(new SettingsClickListener(this, 3));

        freePlanLayout = findViewById(R.id.freePlanLayout);

        freePlanLayout.setOnClickListener(new SettingsClickListener(this, 4));

        LinearLayoutCompat helpLayout = findViewById(R.id.helpLayout);
        helpLayout.setOnClickListener(new MultiActionClickListener(7, this, this));

        LinearLayoutCompat termsLayout = findViewById(R.id.termsLayout);
        termsLayout.setOnClickListener(new SettingsClickListener(this, 5));

        LinearLayoutCompat privacyLayout = findViewById(R.id.privacyLayout);
        privacyLayout.setOnClickListener(new SettingsClickListener(this, 6));

        LinearLayoutCompat dataControlsLayout = findViewById(R.id.dataControlsLayout);
        dataControlsLayout.setOnClickListener(new SettingsClickListener(this, 0));

        progressBar = findViewById(R.id.loadingProgressbar);
        overlayView = findViewById(R.id.overlayView);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (activityRef != null) {
            // After this the guards in onResume, loadSubscription and setOverlayVisible see null
            // and return early.
            activityRef.clear();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The overlay goes up before any check, so the screen stays covered while the user is
        // looked up.
        setOverlayVisible(true);

        if (activityRef == null || activityRef.get() == null) return;

        SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);

        if (prefs != null) {
            String savedEmail = prefs.getString("username", null);
            String savedPassword = prefs.getString("password", null);

            // Both values are needed; a saved username without a password falls through to Google
            // sign-in.
            if (savedEmail != null && savedPassword != null) {
                Activity activity = activityRef.get();

                // MultiActionRunnable code 4 receives the saved username on the UI thread, then
                // the subscription is requested and Google sign-in is skipped.
                activity.runOnUiThread(new MultiActionRunnable(4,this, savedEmail));

                loadSubscription();

                return;
            }
        }

        // Proceed with regular Google sign-in
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        optionsBuilder.requestIdToken(getString(R.string.default_web_client_id));
        optionsBuilder.requestEmail();
        signInOptions = optionsBuilder.build();

        signInClient = GoogleSignIn.getClient(activityRef.get(), signInOptions);

        Task<GoogleSignInAccount> silentSignIn = signInClient.silentSignIn();

        // Only an already successful task is handled inline; a failed or pending one goes to the
        // listener, which the Tasks API calls at once if the task is already complete.
        if (silentSignIn.isSuccessful()) {
            GoogleSignInAccount account = silentSignIn.getResult();

            if (activityRef == null || activityRef.get() == null) return;

            Activity a = activityRef.get();

            a.runOnUiThread(new MultiActionRunnable(5,this, account));

            loadSubscription();

        } else {
            silentSignIn.addOnCompleteListener(new ResponseDispatcher(this, 3));
        }


    }

    /**
     * Sends a GET for the user's subscription. OkHttp consults the client's ApiAuthenticator when
     * the server answers 401, and ResponseDispatcher code 9 receives the result.
     */
    public final void loadSubscription() {

        if (activityRef == null || activityRef.get() == null) return;

        // The client is static and built only once, so it is shared across instances and keeps the
        // authenticator made from the first application context.
        if (apiClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // A read timeout of 0 disables it, so a slow reply is waited for rather than failed.
            builder.readTimeout(0, TimeUnit.MILLISECONDS);
            ApiAuthenticator authenticator = new ApiAuthenticator(this.getApplicationContext());
            builder.authenticator(authenticator);
            apiClient = builder.build();
        }

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url("https://api.service.example/production/api/user/subscription");

        Request request = reqBuilder.build();

        apiClient.newCall(request).enqueue(new ResponseDispatcher(this, 9));

    }

    public static String maskEmail(String email) {
        // Extract part before '@'
        int atIndex = email.indexOf('@');
        String namePart = (atIndex != -1) ? email.substring(0, atIndex) : email;

        int totalLength = namePart.length();

        // Avoid masking too short emails
        if (totalLength < 4) return namePart;

        // Determine number of characters to mask
        int charsToReveal = 2 * 2; // 2 at the start + 2 at the end
        int maskAmount = Math.max(0, Math.min(3, totalLength - charsToReveal));

        // Build mask
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < maskAmount; i++) {
            mask.append("*");
        }

        // Mask middle of the name
        return namePart.substring(0, 2) + mask + namePart.substring(totalLength - 2);
    }

    /**
     * Reads the system setting "firebase.test.lab" and returns true only for the exact string
     * "true"; an unset value or a cleared reference gives false.
     */
    public static boolean isFirebaseTestLab(SettingsActivity context) {
        if (context.activityRef != null && context.activityRef.get() != null) {
            String testLabSetting = Settings.System.getString(context.activityRef.get().getContentResolver(), "firebase.test.lab");
            return "true".equals(testLabSetting);
        } else {
            return false;
        }
    }

    /**
     * Posting UiRunnable code 8 through runOnUiThread lets callers on background threads use this.
     */
    public final void setOverlayVisible(boolean isVisible) {

        if (this.activityRef == null || this.activityRef.get() == null) return;

        this.activityRef.get().runOnUiThread(new UiRunnable(8, this, isVisible));
    }

}
