package app.chat.socket;

import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

import app.listeners.ResponseDispatcher;

import kotlin.io.ByteStreamsKt;

import okhttp3.ResponseBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Handles the reply to a request for a presigned URL: it reads the file at fileUri and PUTs its
 * bytes to that URL.
 */
public final class FileUploadCallback implements okhttp3.Callback {
    public final ChatSession session;
    public final String fileExt;
    public final CompletableFuture uploadFuture;
    public final String fileId;
    public final String fileName;
    // The byte count of the file, known once it has been read for the upload.
    public long fileSize;
    public final Uri fileUri;

    // Passed on to the dispatcher that handles the upload's result.
    public final int kind;

    public FileUploadCallback(ChatSession session, Uri uri, String fileId, String fileName, String fileExt, CompletableFuture completableFuture, int kind) {
        this.kind = kind;
        this.session = session;
        this.fileUri = uri;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileExt = fileExt;
        this.uploadFuture = completableFuture;
    }

    /**
     * A transport failure fails uploadFuture with the exception.
     */
    @Override
    public final void onFailure(okhttp3.Call call, IOException iOException) {
        this.uploadFuture.completeExceptionally(iOException);
    }

    @Override
    public final void onResponse(okhttp3.Call call, Response httpResponse) {
        ChatSession chatSession = this.session;
        Uri uri = this.fileUri;
        CompletableFuture completableFuture = this.uploadFuture;
        switch (this.kind) {
            case 0:
                int i = httpResponse.code();
                ResponseBody responseBody = httpResponse.body();
                // A status other than 200 fails uploadFuture.
                if (i == 200) {
                    try {
                        String presignedUrl = new JSONObject(responseBody.string()).getString("presigned_url");
                        RequestBody requestBody;
                        try {
                            // Reads the whole file into memory. The upload size is therefore
                            // bounded by the heap.
                            byte[] bytes = ByteStreamsKt.readBytes(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length = bytes.length;
                            this.fileSize = length;
                            requestBody = RequestBody.create(bytes, null, 0, length);
                        } catch (IOException e) {
                            // Rethrown unchecked so that the outer catch sends it to uploadFuture.
                            throw new RuntimeException(e);
                        }
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(presignedUrl);
                        requestBuilder.method("PUT", requestBody);
                        Request build = requestBuilder.build();
                        ((ChatClient) chatSession).client.newCall(build).enqueue(new ResponseDispatcher(this, 1));
                        return;
                    } catch (Exception e) {
                        e.toString();
                        completableFuture.completeExceptionally(e);
                        return;
                    }
                }
                completableFuture.completeExceptionally(new IOException("Presign failed: " + i));
                return;
            case 1:
                int i3 = httpResponse.code();
                ResponseBody responseBody3 = httpResponse.body();
                if (i3 == 200) {
                    try {
                        String presignedUrl3 = new JSONObject(responseBody3.string()).getString("presigned_url");
                        RequestBody requestBody3;
                        try {
                            byte[] bytes3 = ByteStreamsKt.readBytes(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length3 = bytes3.length;
                            this.fileSize = length3;
                            requestBody3 = RequestBody.create(bytes3, null, 0, length3);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Request.Builder requestBuilder3 = new Request.Builder();
                        requestBuilder3.url(presignedUrl3);
                        requestBuilder3.method("PUT", requestBody3);
                        Request build3 = requestBuilder3.build();
                        ((ChatClient) chatSession).client.newCall(build3).enqueue(new ResponseDispatcher(this, 3));
                        return;
                    } catch (Exception e3) {
                        e3.toString();
                        completableFuture.completeExceptionally(e3);
                        return;
                    }
                }
                completableFuture.completeExceptionally(new IOException("Presign failed: " + i3));
                return;
            default:
                int i2 = httpResponse.code();
                ResponseBody responseBody2 = httpResponse.body();
                if (i2 == 200) {
                    try {
                        String presignedUrl2 = new JSONObject(responseBody2.string()).getString("presigned_url");
                        RequestBody requestBody2;
                        try {
                            byte[] bytes2 = ByteStreamsKt.readBytes(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length2 = bytes2.length;
                            this.fileSize = length2;
                            requestBody2 = RequestBody.create(bytes2, null, 0, length2);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Request.Builder requestBuilder2 = new Request.Builder();
                        requestBuilder2.url(presignedUrl2);
                        requestBuilder2.method("PUT", requestBody2);
                        Request build2 = requestBuilder2.build();
                        ((ChatClient) chatSession).client.newCall(build2).enqueue(new ResponseDispatcher(this, 5));
                        return;
                    } catch (Exception e2) {
                        e2.toString();
                        completableFuture.completeExceptionally(e2);
                        return;
                    }
                }
                completableFuture.completeExceptionally(new IOException("Presign failed: " + i2));
                return;
        }
    }
}
