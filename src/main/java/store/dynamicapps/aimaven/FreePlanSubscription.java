/*
 * A screen showing plan usage that fetches the user's subscription from the backend on every
 * resume. onCreate binds the usage indicator and its text, a loading spinner with an overlay, and
 * a back-navigation listener. onResume turns the spinner and overlay on and enqueues a GET request
 * whose response goes to a ResponseDispatcher, which gets this activity and the code 7.
 */
package store.dynamicapps.aimaven;

import app.listeners.ApiAuthenticator;
import app.listeners.ResponseDispatcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.listeners.ReportOrBackClickListener;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FreePlanSubscription extends AppCompatActivity {
    
    public WeakReference activityRef;
    public ProgressBar progressBar;
    public View overlayView;
    public MaterialToolbar toolbar;
    public LinearProgressIndicator usageIndicator;
    public TextView usageIndicatorText;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_plan_subscription);
        // Cleared again in onDestroy, so code that checks the reference after destruction finds
        // nothing.
        activityRef = new WeakReference(FreePlanSubscription.this);
        usageIndicator = findViewById(R.id.usageIndicator);
        usageIndicatorText = findViewById(R.id.usageIndicatorText);
        progressBar = findViewById(R.id.loadingProgressbar);
        overlayView = findViewById(R.id.overlayView);
        toolbar = findViewById(R.id.freePlanToolbar);
        toolbar.setNavigationOnClickListener(new ReportOrBackClickListener(this, 7));
        toolbar.setNavigationContentDescription("Back button");
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(activityRef != null) {
            activityRef.clear();
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        // onResume already runs on the main thread, so runOnUiThread executes the block at once
        // rather than posting it.
        if(activityRef != null && activityRef.get() != null) {
            ((Activity) activityRef.get()).runOnUiThread(() -> {
                progressBar.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
            });
        }
        
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A read timeout of 0 means no read timeout, so a slow response is never cut off by the
        // client.
        builder.readTimeout(0, TimeUnit.MILLISECONDS);
        // OkHttp consults the authenticator when a response comes back with 401, which lets it
        // supply a retried request.
        builder.authenticator(new ApiAuthenticator(this));
        OkHttpClient apiClient = builder.build();
        // No method is set, so the builder produces a GET request.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.backend.example/production/api/user/subscription");
        // Call the API and dispatch the response to the appropriate handler
        apiClient
        .newCall(requestBuilder.build())
        .enqueue(new ResponseDispatcher(this, 7));
    }
}
