package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import b.h_2;
import store.dynamicapps.aimaven.AttachFileActivity;
import y8.o_2;
import y8.p;
import y8.q_2;
import y8.t_2;
import y8.u_2;

public final class AttachFileClickListener implements View.OnClickListener {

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
                if (activity.busy) {
                    final Intent intent = new Intent();
                    intent.putExtra("tool", activity.toolId);
                    intent.putExtra("fileByURL", activity.uploading);
                    if (activity.uploading) {
                        intent.putExtra("fileURL", activity.selectedName);
                    } else {
                        activity.grantUriPermission(
                            activity.getPackageName(), 
                            activity.selectedUri, 
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );
                        intent.putExtra("uri", activity.selectedUri);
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
                h_2 launcher = activity.soundToTextLauncher;
                if (launcher != null) {
                    if (activity.toolId == 8 && launcher == activity.soundToTextLauncherAlt) {
                        activity.soundToTextLauncherAlt.a(
                            new String[]{
                                    "audio/mpeg",
                                    "audio/mp4",
                                    "audio/wav",
                                    "audio/webm"
                            }
                        );
                    } else if (activity.toolId == 11 && launcher == activity.textAnalysisLauncher) {
                        activity.textAnalysisLauncher.a(
                            new String[]{
                                    "application/pdf"
                            }
                        );
                    } else if (activity.toolId == 9 && launcher == activity.imageAnalysisLauncher) {
                        activity.imageAnalysisLauncher.a(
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
                activity.webUrlAddButton.setEnabled(false);

                if (activity.fileUploader == null) {
                    t_2 clientBuilder = new t_2();
                    clientBuilder.a(TimeUnit.MILLISECONDS);
                    clientBuilder.g = new AuthInterceptor(activity.getParent());
                    activity.fileUploader = new u_2(clientBuilder);
                }

                q_2 IMAGE_VALIDATION_URL = q_2.g("https://api.service.example/production/api/image-analysis/validate");
                p urlBuilder = IMAGE_VALIDATION_URL.f();
                urlBuilder.a("imageUrl", activity.webUrlInput.getText().toString());
                q_2 build = urlBuilder.b();

                Map tags = new LinkedHashMap<>();
                Map requestTags;
                if (tags.isEmpty()) {
                    requestTags = u7.q_2.a;
                } else {
                    requestTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
                }
                p6.b_2 request = new p6.b_2(
                    build,
                    "GET", 
                    new o_2(new String[0]), 
                    null, 
                    requestTags
                );
                (new Thread(new androidx.activity.p(16, this, request))).start();

        }
    }
}
