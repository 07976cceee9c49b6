package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import store.dynamicapps.aimaven.ImageViewActivity;
import store.dynamicapps.aimaven.R;

/**
 * The mode chosen at construction picks the action: 0 downloads the image and any other value
 * shows the download dialog.
 */
public final class ImageViewClickListener implements View.OnClickListener {

    public final ImageViewActivity activity;

    public final int mode;
    public ImageViewClickListener(ImageViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        switch (this.mode) {
            case 0:

                // Download image onclick
                ImageViewActivity.setLoading(activity, true);

                // The download control stays disabled from here on; this listener never enables it
                // again.
                activity.downloadImageLayout.setEnabled(false);

                activity.getIntent().getStringExtra("imageId");

                // The query is built from the imageId extra; a missing extra is still passed on as
                // null.
                y8.p urlBuilder =
                        y8.q_2.g("https://api.example/production/api/image")
                                .f();

                urlBuilder.a("imageId",
                        activity.getIntent().getStringExtra("imageId"));
                y8.q_2 url = urlBuilder.b();

                Map<Object, Object> tags = new LinkedHashMap<>();
                ArrayList<String> headerValues = new ArrayList<>(20);
                y8.o_2 headers = new y8.o_2(headerValues.toArray(new String[0]));
                Map requestTags;
                // The tag map is always empty here, so the shared value from u7.q_2.a is always
                // used.
                if (tags.isEmpty()) {
                    requestTags = u7.q_2.a;
                } else {
                    requestTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
                }

                p6.b_2 downloadRequest = new p6.b_2(url, "GET", headers, null, requestTags);

                // The request runs on a new thread so the network call does not block the UI
                // thread.
                Thread thread = new Thread(new MultiActionRunnable(2, ImageViewClickListener.this, downloadRequest));

                thread.start();
                break;
            default:
                // The view is detached from any old parent first, because a view with a parent
                // cannot be added to the new dialog.
                if (activity.downloadView.getParent() != null) {
                    ((ViewGroup) activity.downloadView.getParent()).removeView(activity.downloadView);
                }

                x4.b_2 downloadDialog = new x4.b_2(activity.activityRef.get());

                downloadDialog.j(activity.downloadView);
                downloadDialog.g(activity.getResources().getString(R.string.close),
                        new EmptyDialogClickListener(0));

                downloadDialog.e();
                activity.loader = downloadDialog.d();

                activity.loader.show();
        }
    }
}
