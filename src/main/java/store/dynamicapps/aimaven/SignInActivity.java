package store.dynamicapps.aimaven;

import app.listeners.SignInErrorRunnable;
import app.listeners.SignInLinkListener;
import app.listeners.ResponseDispatcher;
import app.listeners.AuthInterceptor;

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

import accounts.SignInManager;

import callbacks.ResultHandler;

import handlers.SignInResultHandler;

import menu.MenuItemClickListener;

import options.SignInOptionsBuilder;

import result.ImageService;

import contract.ResultHolder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.appbar.MaterialToolbar;

import base.ActivityClickListener;
import base.BaseActivity;
import base.ThemeInstaller;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import signin.SignInClient;

import ui.UiRunnable;

import network.HttpClientBuilder;
import network.RequestUrl;
import network.HttpClient;
import network.RequestBuilder;
import network.UrlBuilder;
import request.HttpRequest;

public class SignInActivity extends BaseActivity {
    public WeakReference<Activity> activityRef;
    public SignInClient signInClient;
    public SharedPreferences prefs;
    public ImageService googleSignInLauncher;
    public ImageService developerSignInLauncher;
    public Bundle intentExtras;
    public ProgressBar progressBar;
    public View overlayView;

    public static HttpClient apiClient;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is in place before any views are created.
        ThemeInstaller.install(); // Ensure this runs first
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        activityRef = new WeakReference<>(this);


        progressBar = findViewById(R.id.loadingProgressbar);
        overlayView = findViewById(R.id.overlayView);



        // Initialize SharedPreferences
        prefs = getSharedPreferences("data", MODE_PRIVATE);

        // Initialize Google Sign-In client
        SignInOptionsBuilder optionsBuilder = new SignInOptionsBuilder(GoogleSignInOptions.s);
        optionsBuilder.prepare();
        ((Set) optionsBuilder.scopes).add(GoogleSignInOptions.t);
        GoogleSignInOptions gso = optionsBuilder.build();
        signInClient = new SignInClient(this, gso);

        // Clears stored user and provider ids each time this screen is created, so they must be
        // set again after sign-in.
        prefs.edit().remove("userId").remove("providerId").apply();

        // Register Developer Sign-In launcher
        ResultHolder developerContract = new ResultHolder();
        // Result launchers are registered in onCreate, before the activity is started, as the
        // Activity Result API requires.
        developerSignInLauncher = registerForResult(new ResultHandler(5), developerContract);

        // DEV Sign-In button
        MaterialToolbar toolbar = findViewById(R.id.devSignInToolbar);
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));

        // Regular Sign-In button
        LinearLayoutCompat signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new ActivityClickListener(this, 9));

        // Register Google Sign-In launcher
        ResultHolder googleContract = new ResultHolder();
        googleSignInLauncher = registerForResult(new SignInResultHandler(this, 20), googleContract);

        // Handle intent extras (e.g., show a server error)
        intentExtras = getIntent().getExtras();

        NoHighlightTextView termsTextView = findViewById(R.id.terms_text_view);

        // The span offsets below depend on this exact text. "Privacy Policy" covers [30,44) and
        // "Terms of Use" covers [49,61), so any wording change means recomputing them.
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
        // LinkMovementMethod is needed for taps on the clickable spans to reach their listeners.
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

                if (savedEmail != null && savedPassword != null) {
                    // User is signed in locally, fetch their profile directly.
                    fetchUserProfile();
                    return;
                }
            }

            // If not signed in locally, check for a Google account.
            SignInManager signInManager = SignInManager.getInstance(activityRef.get());
            GoogleSignInAccount account;

            // Reads the shared manager's account under its lock, so it is not seen half-updated by
            // another thread.
            synchronized (signInManager) {
                account = signInManager.account;
            }

            // A server error passed in the extras is shown only once because the extras are
            // cleared afterwards. Within that same resume, it takes priority over an existing
            // Google account.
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
            setOverlayVisible(false);
        }
    }

    public final void fetchUserProfile() {
        if (activityRef == null || activityRef.get() == null) return;

        setOverlayVisible(true);

        // The device's ANDROID_ID is sent as a query parameter, so the same device always sends
        // the same value.
        String androidId = Settings.Secure.getString(activityRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);

        UrlBuilder urlBuilder = RequestUrl.get("https://api.service.example/production/api/user")
                .newBuilder();
        urlBuilder.addQueryParameter("androidId", androidId);
        RequestUrl url = urlBuilder.build();

        RequestBuilder request = new RequestBuilder();
        request.url(url.urlString);

        HttpRequest req = request.build();

        // The static client is created lazily and then reused. Its interceptor holds whichever
        // activity first built it.
        if (apiClient == null) {
            HttpClientBuilder b = new HttpClientBuilder();
            b.timeout(TimeUnit.MILLISECONDS);
            b.interceptor = new AuthInterceptor(activityRef.get());
            apiClient = new HttpClient(b);
        }

        apiClient.newCall(req).enqueue(new ResponseDispatcher(this, 10));
    }

    public final void setOverlayVisible(boolean isVisible) {
        if (activityRef == null || activityRef.get() == null) return;

        activityRef.get().runOnUiThread(new UiRunnable(9,this, isVisible));
    }


}
