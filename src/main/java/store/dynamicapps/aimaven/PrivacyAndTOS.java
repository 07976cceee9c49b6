/*
 * Shows the terms of service or the privacy policy in a WebView, chosen by the "type" extra. Only
 * "TOS" in any letter case picks the terms page; any other value, including a missing extra
 * (null), loads the privacy policy. On each resume under Firebase Test Lab it posts a
 * PrivacyScrollRunnable to the UI thread.
 */
package store.dynamicapps.aimaven;

import app.listeners.PrivacyScrollRunnable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class PrivacyAndTOS extends AppCompatActivity {

    public WebView webView = null;
    public WeakReference<Activity> activityRef;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_tos);

        activityRef = new WeakReference<>(this);

        webView = findViewById(R.id.privacyPolicyWebView);

        Intent callingIntent = getIntent();
        String type = callingIntent.getStringExtra("type");
        boolean isTOS = "TOS".equalsIgnoreCase(type);

        webView.loadUrl(isTOS ? "https://www.company.example/terms-of-service.html" : "https://www.company.example/privacy-policy.html");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes the check in onResume skip posting the scroll runnable.
        if (activityRef != null) activityRef.clear();
    }

    @Override
    public final void onResume() {
        super.onResume();
        String testLabSetting = Settings.System.getString(this.getContentResolver(), "firebase.test.lab");
        // Firebase Test Lab sets this system setting to "true" on its devices; elsewhere the
        // runnable is never posted.
        if ("true".equals(testLabSetting)) {
            if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(new PrivacyScrollRunnable(this, 0));
        }
    }

    public static final int DEFAULT_VALUE = 0;

}
