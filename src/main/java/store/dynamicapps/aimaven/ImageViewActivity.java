/*
 * A full-screen viewer that uses Glide to load the URL from the imageUrl extra into a zoomable
 * PhotoView, and offers a download action. A download panel is inflated separately, and its
 * spinner is the one setLoading toggles. The panel's layout and the screen's download button each
 * get an ImageViewClickListener with this activity and a distinct code. onCreate builds an OkHttp
 * client with an authenticator and keeps it in a public field; onDestroy clears Glide's memory
 * cache and the weak reference.
 */
package store.dynamicapps.aimaven;

import app.listeners.ApiAuthenticator;
import app.listeners.ImageViewClickListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class ImageViewActivity extends AppCompatActivity {
    
    public WeakReference activityRef;
    public AlertDialog loader;
    public LinearLayoutCompat downloadImageLayout;
    public View downloadView;
    public OkHttpClient apiClient;
    public ProgressBar progressBar;
    
    public static final int initialState = 0;
    
    /**
     * Toggles only the spinner inside downloadView, not a view in the activity layout.
     * runOnUiThread allows calls from any thread, and a cleared activityRef turns the call into a
     * no-op.
     */
    public static void setLoading(ImageViewActivity host, boolean loading) {
        if(host.activityRef == null || host.activityRef.get() == null) {
            return;
        }
        ((Activity) host.activityRef.get()).runOnUiThread(() -> {
            if(loading) {
                host.progressBar.setVisibility(View.VISIBLE);
            } else {
                host.progressBar.setVisibility(View.GONE);
            }
        });
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        PhotoView photoView = findViewById(R.id.photo_view);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        // Glide.with(this) ties the load to this activity's lifecycle, so the request is cancelled
        // when the activity is destroyed.
        Glide.with(this).load(imageUrl).into(photoView);
        activityRef = new WeakReference(ImageViewActivity.this);
        
        // apiClient is an instance field, so it is null here in a newly created activity and the
        // client is built once per instance.
        if(apiClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 0 means no read timeout, so downloads are never cut off for slowness.
            builder.readTimeout(0, TimeUnit.MILLISECONDS);
            builder.authenticator(new ApiAuthenticator(this));
            apiClient = builder.build();
        }
        
        downloadView = getLayoutInflater().inflate(R.layout.download_image_layout, null);
        // This ProgressBar belongs to the inflated panel, so setLoading has a visible effect only
        // once downloadView is attached somewhere.
        progressBar = downloadView.findViewById(R.id.loadingProgressbar);
        downloadImageLayout = downloadView.findViewById(R.id.downloadImageLayout);
        downloadImageLayout.setOnClickListener(new ImageViewClickListener(this, 0));
        
        TextView downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new ImageViewClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(activityRef != null) {
            // Glide.get runs before activityRef.clear, while the reference still yields this
            // activity as the context.
            Glide.get((Context) activityRef.get()).clearMemory();
            activityRef.clear();
        }
    }
}
