/*
 * Handles clicks on the image model settings screen, with the mode picking the action. Mode 0
 * packs the prompt and the chosen options into an "imageParameters" Bundle, returns it as
 * RESULT_OK and finishes. Mode 1 finishes without a result, and every other mode starts or stops
 * speech input once RECORD_AUDIO is granted. The activity fields it reads, such as selectedModel,
 * the toggle groups and the recording flag, are shared with the activity and with
 * RecognitionCallback.
 */
package app.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import store.dynamicapps.aimaven.ImageModelSettingsActivity;
import store.dynamicapps.aimaven.R;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class ImageModelClickListener implements View.OnClickListener {

    public final int mode;
    public final ImageModelSettingsActivity activity;

    public ImageModelClickListener(ImageModelSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {

            case 0: {
                // An empty prompt is reported on the UI thread instead of returning a result
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    // Only an empty prompt stops here. A null promptText skips the check, and the
                    // check is skipped entirely when activityRef is null or cleared.
                    if (activity.promptText != null && activity.promptText.length() < 1) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(new UiActionRunnable(this, 28));
                        break;
                    }
                }

                // Only model values 3 and 4 produce a result; any other value leaves the screen
                // open with nothing set.
                int model = activity.selectedModel;

                if (model == 3) {
                    Intent intent = new Intent();
                    // This start value is always overwritten below; with no button checked, the
                    // size becomes an empty string.
                    String size = "1024x1024";

                    int checkedId = activity.dalle2SizeToggleGroup.getCheckedButtonId();
                    if (checkedId == R.id.dalle2_256_256) {
                        size = "256x256";
                    } else if (checkedId == R.id.dalle2_512_512) {
                        size = "512x512";
                    } else if (checkedId == R.id.dalle2_1024_1024) {
                        size = "1024x1024";
                    } else {
                        size = "";
                    }

                    // For model 3 the caller receives model, size and prompt. For model 4 it
                    // receives the same keys plus quality and style, and in both cases
                    // selectedModel is also placed as a separate extra.
                    Bundle imageParameters = new Bundle();
                    imageParameters.putInt("model", 3);
                    imageParameters.putString("size", size);
                    imageParameters.putString("prompt",
                            activity.promptText.getText().toString());

                    intent.putExtra("imageParameters", imageParameters);
                    intent.putExtra("selectedModel", 3);

                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();

                } else if (model == 4) {
                    Intent intent = new Intent();
                    String size;

                    int checkedId = activity.dalle3SizeToggleGroup.getCheckedButtonId();
                    if (checkedId == R.id.dalle3_1024_1024) {
                        size = "1024x1024";
                    } else if (checkedId == R.id.dalle3_1792_1024) {
                        size = "1792x1024";
                    } else if (checkedId == R.id.dalle3_1024_1792) {
                        size = "1024x1792";
                    } else {
                        size = "";
                    }

                    String quality;
                    // Quality is "HD" only for the HD button; no selection or any other button
                    // gives "Standard". Style works the same way, with "Natural" only for its
                    // button and "Vivid" otherwise.
                    if (activity.qualityToggleGroup.getCheckedButtonId()
                            == R.id.hdQualityButton) {
                        quality = "HD";
                    } else {
                        quality = "Standard";
                    }

                    String style;
                    if (activity.styleToggleGroup.getCheckedButtonId()
                            == R.id.naturalStyleButton) {
                        style = "Natural";
                    } else {
                        style = "Vivid";
                    }

                    Bundle imageParameters = new Bundle();
                    imageParameters.putInt("model", 4);
                    imageParameters.putString("size", size);
                    imageParameters.putString("quality", quality);
                    imageParameters.putString("style", style);
                    imageParameters.putString("prompt",
                            activity.promptText.getText().toString());

                    intent.putExtra("imageParameters", imageParameters);
                    intent.putExtra("selectedModel", 4);

                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }

                // default: no-op
                break;
            }

            case 1: {
                activity.finish();
                break;
            }

            default: {
                if (activity.activityRef != null && activity.activityRef.get() != null) {

                    // The permission is checked first against the referenced context and again
                    // against the activity. Only when both report it missing is the request made,
                    // with request code 1, and no toggle happens on that click.
                    if (ContextCompat.checkSelfPermission(
                            (Context) activity.activityRef.get(),
                            Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED) {

                        if (ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(
                                    activity,
                                    new String[]{
                                            Manifest.permission.RECORD_AUDIO
                                    },
                                    1
                            );
                        }

                    } else {
                        // The flag still describes the state before this click, so true means a
                        // recording is running and this click stops it, showing a red tint, the
                        // checked-radio icon and "Press to record". False starts listening, with a
                        // white tint and the pause icon.
                        if (activity.recording) {
                            activity.voiceRecordButton.setImageTintList(
                                    ColorStateList.valueOf(Color.RED)
                            );
                            activity.voiceRecordButton.setImageDrawable(
                                    activity.getDrawable(R.drawable.radio_button_checked)
                            );
                            activity.speechRecognizer.stopListening();
                            activity.recordLabel.setText("Press to record");
                        } else {
                            activity.voiceRecordButton.setImageTintList(
                                    ColorStateList.valueOf(Color.WHITE)
                            );
                            activity.voiceRecordButton.setImageDrawable(
                                    activity.getDrawable(R.drawable.pause)
                            );
                            activity.speechRecognizer.startListening(activity.speechIntent);
                            activity.recordLabel.setText("Press to stop");
                        }
                        // Flipped last so the branch above reads the old state;
                        // RecognitionCallback checks this same flag to restart listening after
                        // errors and end of speech.
                        activity.recording = !activity.recording;
                    }
                }
                break;
            }
        }
    }
}
