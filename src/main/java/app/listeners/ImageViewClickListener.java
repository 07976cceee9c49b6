/*
 * Handles two clicks on ImageViewActivity. Mode 0 downloads the image named by the imageId launch
 * extra: it shows the loading state, disables the download layout against repeat presses, builds a
 * GET request with imageId as a query parameter and passes it to MultiActionRunnable action 2 on a
 * new thread, so the network call stays off the UI thread. Any other mode shows downloadView in a
 * dialog stored in activity.loader.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import store.dynamicapps.aimaven.ImageViewActivity;
import store.dynamicapps.aimaven.R;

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

                activity.downloadImageLayout.setEnabled(false);

                activity.getIntent().getStringExtra("imageId");

                okhttp3.HttpUrl.Builder urlBuilder =
                        okhttp3.HttpUrl.get("https://api.example/production/api/image")
                                .newBuilder();

                urlBuilder.addQueryParameter("imageId",
                        activity.getIntent().getStringExtra("imageId"));
                okhttp3.HttpUrl url = urlBuilder.build();

                okhttp3.Request downloadRequest = new okhttp3.Request.Builder().url(url).build();

                Thread thread = new Thread(new MultiActionRunnable(2, ImageViewClickListener.this, downloadRequest));

                thread.start();
                break;
            default:
                // A view can have only one parent, so downloadView is removed from any earlier
                // dialog before setView; showing it again without this would throw.
                if (activity.downloadView.getParent() != null) {
                    ((ViewGroup) activity.downloadView.getParent()).removeView(activity.downloadView);
                }

                com.google.android.material.dialog.MaterialAlertDialogBuilder downloadDialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder((android.content.Context) activity.activityRef.get());

                downloadDialog.setView(activity.downloadView);
                downloadDialog.setNegativeButton(activity.getResources().getString(R.string.close),
                        new EmptyDialogClickListener(0));

                // The dialog cannot be closed with back or an outside touch; the close button is
                // the only way out, and its listener adds nothing to the dismissal.
                downloadDialog.setCancelable(false);
                activity.loader = downloadDialog.create();

                activity.loader.show();
        }
    }
}
