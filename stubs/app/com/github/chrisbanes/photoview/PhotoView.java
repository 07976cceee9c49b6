/*
 * Stand-in for PhotoView (com.github.chrisbanes:photoview), which no package registry serves. It
 * keeps only what the app uses: a view that activity_image_view.xml inflates and that Glide loads
 * the full-screen image into (ImageViewActivity). Pinch zoom is not reproduced; nothing in the app
 * calls PhotoView's zoom or scale members.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        // The ImageView default scale type, FIT_CENTER, is also PhotoView's unzoomed one.
        super(context, attrs, defStyle);
    }
}
