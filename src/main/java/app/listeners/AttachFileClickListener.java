/*
 * Handles every tap on the attach-file screen, with the int action choosing what a tap does.
 * Actions 0 and 1 close the screen. Action 2 hands the chosen file or URL back to the caller as
 * the result. Action 3 opens a document picker limited to the MIME types of the current tool. Any
 * other value checks a typed image URL against a remote validation endpoint on a background
 * thread. All branches read state that AttachFileActivity keeps in public fields, such as busy,
 * uploading, selectedUri, selectedName, toolId and its launchers.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.activity.result.ActivityResultLauncher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import store.dynamicapps.aimaven.AttachFileActivity;

public final class AttachFileClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; each button gets its own instance with the action that selects its
     * branch in onClick.
     */
    public final int action;
    public final AttachFileActivity activity;

    public AttachFileClickListener(AttachFileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.finish();
                break;
            case 2:
                // The result is only sent while busy is true; otherwise the tap does nothing and
                // the screen stays open.
                if (activity.busy) {
                    final Intent intent = new Intent();
                    intent.putExtra("tool", activity.toolId);
                    // fileByURL tells the receiver which extras follow: fileURL for a web address,
                    // or uri plus fileSize for a picked file.
                    intent.putExtra("fileByURL", activity.uploading);
                    if (activity.uploading) {
                        intent.putExtra("fileURL", activity.selectedName);
                    } else {
                        // Grants read access on the selected content URI to this app's own package
                        // before the URI is passed on in the result.
                        activity.grantUriPermission(
                            activity.getPackageName(), 
                            activity.selectedUri, 
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );
                        intent.putExtra("uri", activity.selectedUri);
                        // The size is maxFileSize in bytes divided by 1,048,576 with two decimals,
                        // so 5,242,880 gives "5.00 MB"; the default locale may print a comma as
                        // the decimal separator.
                        intent.putExtra("fileSize", String.format(
                            Locale.getDefault(), 
                            "%.2f MB", 
                            (activity.maxFileSize / 1_048_576.0)
                        ));
                    }

                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            break;
            case 3:
                // A picker opens only when pickerLauncher is the launcher that matches toolId: 8
                // with audio, 11 with PDF, 9 with images; any other pairing does nothing.
                ActivityResultLauncher launcher = activity.pickerLauncher;
                if (launcher != null) {
                    if (activity.toolId == 8 && launcher == activity.audioLauncher) {
                        activity.audioLauncher.launch(
                            new String[]{
                                    "audio/mpeg",
                                    "audio/mp4",
                                    "audio/wav",
                                    "audio/webm"
                            }
                        );
                    } else if (activity.toolId == 11 && launcher == activity.textAnalysisLauncher) {
                        activity.textAnalysisLauncher.launch(
                            new String[]{
                                    "application/pdf"
                            }
                        );
                    } else if (activity.toolId == 9 && launcher == activity.imageAnalysisLauncher) {
                        activity.imageAnalysisLauncher.launch(
                            new String[]{
                                    "image/png",
                                    "image/jpeg",
                                    "image/webp",
                                    "image/gif"
                            }
                        );
                    }
                }
            break;
            default:
                // Disables the add button before the validation request is built and sent.
                activity.webUrlAddButton.setEnabled(false);

                // The client is built once and kept in activity.fileUploader, so later validations
                // reuse it.
                if (activity.fileUploader == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    // In OkHttp a timeout of 0 means no read timeout at all.
                    clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
                    // OkHttp calls this authenticator when a response asks for credentials.
                    clientBuilder.authenticator(new ApiAuthenticator(activity));
                    activity.fileUploader = clientBuilder.build();
                }

                HttpUrl IMAGE_VALIDATION_URL = HttpUrl.get("https://api.service.example/production/api/image-analysis/validate");
                HttpUrl.Builder urlBuilder = IMAGE_VALIDATION_URL.newBuilder();
                // The typed text is URL-encoded by OkHttp as the imageUrl query value.
                urlBuilder.addQueryParameter("imageUrl", activity.webUrlInput.getText().toString());
                HttpUrl build = urlBuilder.build();

                // The request runs off the UI thread; ChatTaskRunnable with code 16 carries it out
                // together with this listener.
                Request request = new Request.Builder().url(build).build();
                (new Thread(new ChatTaskRunnable(16, this, request))).start();

        }
    }
}
