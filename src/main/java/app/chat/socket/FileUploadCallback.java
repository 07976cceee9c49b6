package app.chat.socket;

import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

import app.listeners.ResponseDispatcher;

import u9.d1_2;

import y8.b0_2;
import y8.w_2;
import y8.x_2;
import y8.z_2;

/**
 * Handles the reply to a request for a presigned URL: it reads the file at fileUri and PUTs its
 * bytes to that URL.
 */
public final class FileUploadCallback implements y8.e_2 {
    public final ChatSession session;
    public final String fileId;
    public final CompletableFuture uploadFuture;
    public final String fileKey;
    public final String fileType;
    public final Uri fileUri;

    // Passed on to the dispatcher that handles the upload's result.
    public final int kind;

    public FileUploadCallback(ChatSession session, Uri uri, String fileKey, String fileType, String fileId, CompletableFuture completableFuture, int kind) {
        this.kind = kind;
        this.session = session;
        this.fileUri = uri;
        this.fileKey = fileKey;
        this.fileType = fileType;
        this.fileId = fileId;
        this.uploadFuture = completableFuture;
    }

    /**
     * A transport failure is ignored, so uploadFuture stays incomplete.
     */
    @Override
    public final void c(c9.h_2 call, IOException iOException) {
    }

    @Override
    public final void a(c9.h_2 call, z_2 httpResponse) {
        ChatSession chatSession = this.session;
        Uri uri = this.fileUri;
        CompletableFuture completableFuture = this.uploadFuture;
        switch (this.kind) {
            case 0:
                int i = httpResponse.d;
                b0_2 responseBody = httpResponse.o;
                // A status other than 200 returns without completing uploadFuture, so a waiter can
                // block for good.
                if (i == 200) {
                    try {
                        String presignedUrl = new JSONObject(responseBody.b()).getString("presigned_url");
                        x_2 requestBody;
                        try {
                            // Reads the whole file into memory. The upload size is therefore
                            // bounded by the heap.
                            byte[] bytes = d1_2.G(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length = bytes.length;
                            z8.b_2.b(bytes.length, 0, length);
                            requestBody = new x_2(null, bytes, length, 0);
                        } catch (IOException e) {
                            // Rethrown unchecked so that the outer catch sends it to uploadFuture.
                            throw new RuntimeException(e);
                        }
                        w_2 requestBuilder = new w_2();
                        requestBuilder.d(presignedUrl);
                        requestBuilder.c("PUT", requestBody);
                        p6.b_2 build = requestBuilder.a();
                        ((ChatClient) chatSession).client.a(build).e(new ResponseDispatcher(this, 1));
                        return;
                    } catch (Exception e) {
                        e.toString();
                        completableFuture.completeExceptionally(e);
                        return;
                    }
                }
                return;
            case 1:
                int i3 = httpResponse.d;
                b0_2 responseBody3 = httpResponse.o;
                if (i3 == 200) {
                    try {
                        String presignedUrl3 = new JSONObject(responseBody3.b()).getString("presigned_url");
                        x_2 requestBody3;
                        try {
                            byte[] bytes3 = d1_2.G(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length3 = bytes3.length;
                            z8.b_2.b(bytes3.length, 0, length3);
                            requestBody3 = new x_2(null, bytes3, length3, 0);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        w_2 requestBuilder3 = new w_2();
                        requestBuilder3.d(presignedUrl3);
                        requestBuilder3.c("PUT", requestBody3);
                        p6.b_2 build3 = requestBuilder3.a();
                        ((ChatClient) chatSession).client.a(build3).e(new ResponseDispatcher(this, 3));
                        return;
                    } catch (Exception e3) {
                        e3.toString();
                        completableFuture.completeExceptionally(e3);
                        return;
                    }
                }
                return;
            default:
                int i2 = httpResponse.d;
                b0_2 responseBody2 = httpResponse.o;
                if (i2 == 200) {
                    try {
                        String presignedUrl2 = new JSONObject(responseBody2.b()).getString("presigned_url");
                        x_2 requestBody2;
                        try {
                            byte[] bytes2 = d1_2.G(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length2 = bytes2.length;
                            z8.b_2.b(bytes2.length, 0, length2);
                            requestBody2 = new x_2(null, bytes2, length2, 0);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        w_2 requestBuilder2 = new w_2();
                        requestBuilder2.d(presignedUrl2);
                        requestBuilder2.c("PUT", requestBody2);
                        p6.b_2 build2 = requestBuilder2.a();
                        ((ChatClient) chatSession).client.a(build2).e(new ResponseDispatcher(this, 5));
                        return;
                    } catch (Exception e2) {
                        e2.toString();
                        completableFuture.completeExceptionally(e2);
                        return;
                    }
                }
                return;
        }
    }
}
