/*
 * Glide target that receives a loaded Bitmap and saves it as a PNG in the shared Pictures
 * collection through MediaStore. It inserts a new image row with a random UUID name and writes the
 * compressed bitmap to the returned Uri. On success it posts a DispatchRunnable with selector 2 to
 * the UI thread. After every attempt it cancels the activity's loader, if one exists, and clears
 * the loading state through ImageViewActivity.setLoading.
 */
package app.listeners;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.util.UUID;

import store.dynamicapps.aimaven.ImageViewActivity;

public final class SaveBitmapTarget extends com.bumptech.glide.request.target.CustomTarget {
    public final ImageViewClickListener holder;
    public SaveBitmapTarget(ImageViewClickListener imageViewClickListener) {
        this.holder = imageViewClickListener;
    }

    @Override
    public final void onLoadCleared(Drawable errorDrawable) {
    }

    @Override
    public final void onResourceReady(Object loaded, com.bumptech.glide.request.transition.Transition transition) {
        Bitmap resource = (Bitmap) loaded;
        ImageViewClickListener imageViewClickListener = this.holder;

        ImageViewActivity imageViewActivity = imageViewClickListener.activity;
        // A random name keeps each save from clashing with an earlier one.
        String fileName = UUID.randomUUID().toString() + ".png";


        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // MediaStore honors RELATIVE_PATH from Android 10 onward, and it places the file under
        // Pictures.
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        boolean saved = false;
        try {
            // Both the reference and its target are checked. If either is missing, nothing is
            // inserted or written and saved stays false.
            if(imageViewActivity.activityRef != null && imageViewActivity.activityRef.get() != null) {
                Uri uri = ((Context) imageViewActivity.activityRef.get()).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri != null) {
                    OutputStream outputStream = ((Context) imageViewActivity.activityRef.get()).getContentResolver().openOutputStream(uri);
                    try {
                        // PNG is lossless, so the quality value of 100 has no effect.
                        resource.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    } catch (Throwable writeError) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                writeError.addSuppressed(closeError);
                            }
                        }
                        throw writeError;
                    }
                    outputStream.close();
                    saved = true;
                }
            }
        } catch (Exception e) {
            // Any insert or write failure is only logged; the success message below is skipped.
            e.printStackTrace();
        }


        // The success message is posted only when the stream was written and closed and the
        // activity is still reachable.
        if(saved && imageViewActivity.activityRef != null && imageViewActivity.activityRef.get() != null) {
            ((Activity) imageViewActivity.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 2));
        }

        // These steps run after both success and failure, so the loading state is cleared after
        // every save attempt.
        if (imageViewActivity.loader != null) {
            imageViewActivity.loader.cancel();
        }
        ImageViewActivity.setLoading(imageViewActivity, false);
    }
}
