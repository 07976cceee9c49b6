/*
 * Runs the sign-in screen: on each resume it decides whether the user is already signed in, by a
 * username and password saved in the "data" preferences or by a cached Google account, and if so
 * requests the user profile from the server. onCreate has to run first because it builds prefs,
 * the Google client and both result launchers. A serverError extra from the launching intent takes
 * priority over a cached account and is shown once. The overlay covers the screen during checks
 * and requests.
 */
package store.dynamicapps.aimaven;

import app.listeners.SignInErrorRunnable;
import app.listeners.SignInLinkListener;
import app.listeners.ResponseDispatcher;
import app.listeners.ApiAuthenticator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import callbacks.ResultHandler;

import handlers.SignInResultHandler;

import menu.MenuItemClickListener;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.appbar.MaterialToolbar;

import listeners.GoogleSignInClickListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import runnables.UiRunnable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SignInActivity extends AppCompatActivity {
    public WeakReference<Activity> activityRef;
    public GoogleSignInClient signInClient;
    public SharedPreferences prefs;
    public ActivityResultLauncher googleSignInLauncher;
    public ActivityResultLauncher developerSignInLauncher;
    public Bundle intentExtras;
    public ProgressBar progressBar;
    public View overlayView;

    /**
     * Static and built lazily in fetchUserProfile, so one client serves every instance of this
     * screen.
     */
    public static OkHttpClient apiClient;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setDefaultNightMode applies app-wide, so later activities also start in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // Ensure this runs first
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        activityRef = new WeakReference<>(this);


        progressBar = findViewById(R.id.loadingProgressbar);
        overlayView = findViewById(R.id.overlayView);



        // Initialize SharedPreferences
        prefs = getSharedPreferences("data", MODE_PRIVATE);

        // Initialize Google Sign-In client
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        optionsBuilder.requestIdToken(getString(R.string.default_web_client_id));
        optionsBuilder.requestEmail();
        GoogleSignInOptions gso = optionsBuilder.build();
        signInClient = GoogleSignIn.getClient(this, gso);

        // Drops any stored userId and providerId each time the screen is created.
        prefs.edit().remove("userId").remove("providerId").apply();

        // Register Developer Sign-In launcher
        ActivityResultContracts.StartActivityForResult developerContract = new ActivityResultContracts.StartActivityForResult();
        // registerForActivityResult must be called before the activity is started, which is why
        // both launchers are registered in onCreate; ResultHandler code 5 gets the developer
        // sign-in result.
        developerSignInLauncher = registerForActivityResult(developerContract, new ResultHandler(5));

        // DEV Sign-In button
        MaterialToolbar toolbar = findViewById(R.id.devSignInToolbar);
        toolbar.inflateMenu(R.menu.sign_in_menu);
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));

        // Regular Sign-In button
        LinearLayoutCompat signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new GoogleSignInClickListener(this, 9));

        // Register Google Sign-In launcher
        ActivityResultContracts.StartActivityForResult googleContract = new ActivityResultContracts.StartActivityForResult();
        // SignInResultHandler code 20 receives the Google sign-in activity's result.
        googleSignInLauncher = registerForActivityResult(googleContract, new SignInResultHandler(this, 20));

        // Handle intent extras (e.g., show a server error)
        intentExtras = getIntent().getExtras();

        NoHighlightTextView termsTextView = findViewById(R.id.terms_text_view);

        // The span offsets below are positions in this exact string: "Privacy Policy" covers 30 to
        // 44 and "Terms of Use" 49 to 61, end exclusive; rewording the text means moving them.
        String fullText = "By proceeding, you accept our Privacy Policy and Terms of Use.";
        SpannableString spannableString = new SpannableString(fullText);

// Get listeners for each span
        SignInLinkListener privacyListener = new SignInLinkListener(this,0);
        SignInLinkListener termsListener = new SignInLinkListener(this,1);

// Apply them
        spannableString.setSpan(privacyListener, 30, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // "Privacy Policy"
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#303338")), 30, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // "Privacy Policy"
        spannableString.setSpan(termsListener, 49, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // "Terms of Use"
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#303338")), 49, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // "Terms of Use"

// Set to multiline-safe TextView
        termsTextView.setText(spannableString);
        // LinkMovementMethod passes taps on the text to clickable spans; without it the links
        // would not react.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (activityRef == null || activityRef.get() == null) return;

        try {
            setOverlayVisible(true);

            // First check for locally saved credentials
            if (prefs != null) {
                String savedEmail = prefs.getString("username", null);
                String savedPassword = prefs.getString("password", null);

                // Both values are needed; otherwise the intent extras and the Google account
                // decide.
                if (savedEmail != null && savedPassword != null) {
                    // User is signed in locally, fetch their profile directly.
                    fetchUserProfile();
                    return;
                }
            }

            // If not signed in locally, check for a Google account.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activityRef.get());

            // The error wins even when an account is cached; intentExtras is then nulled so the
            // next resume does not show it again.
            if (intentExtras != null && intentExtras.getBoolean("serverError", false)) {
                activityRef.get().runOnUiThread(new SignInErrorRunnable(this, 0));
                setOverlayVisible(false);
                intentExtras = null;
            } else {
                if (account != null) {
                    // Google account found, fetch profile.
                    fetchUserProfile();
                } else {
                    // No valid sign-in found, sign out
                    signInClient.signOut();
                    setOverlayVisible(false);
                }
            }
        } catch (Exception e) {
            // Any exception during the checks hides the overlay so the screen is not left blocked.
            setOverlayVisible(false);
        }
    }

    /**
     * Sends a GET to the user endpoint with the device's ANDROID_ID as the androidId query
     * parameter, which HttpUrl's builder percent-encodes; ResponseDispatcher code 10 handles the
     * reply on an OkHttp worker thread.
     */
    public final void fetchUserProfile() {
        if (activityRef == null || activityRef.get() == null) return;

        // The method is public, so it raises the overlay itself rather than relying on onResume.
        setOverlayVisible(true);

        String androidId = Settings.Secure.getString(activityRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);

        HttpUrl.Builder urlBuilder = HttpUrl.get("https://api.service.example/production/api/user")
                .newBuilder();
        urlBuilder.addQueryParameter("androidId", androidId);
        HttpUrl url = urlBuilder.build();

        Request.Builder request = new Request.Builder();
        request.url(url);

        Request req = request.build();

        // The static client is created lazily and then reused. Its interceptor holds whichever
        // activity first built it only by its application context, so no finished screen is kept.
        if (apiClient == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            // 0 disables the read timeout.
            b.readTimeout(0, TimeUnit.MILLISECONDS);
            b.authenticator(new ApiAuthenticator(activityRef.get().getApplicationContext()));
            apiClient = b.build();
        }

        apiClient.newCall(req).enqueue(new ResponseDispatcher(this, 10));
    }

    public final void setOverlayVisible(boolean isVisible) {
        if (activityRef == null || activityRef.get() == null) return;

        // Posting UiRunnable code 9 through runOnUiThread lets OkHttp and other background threads
        // call this.
        activityRef.get().runOnUiThread(new UiRunnable(9,this, isVisible));
    }


}
