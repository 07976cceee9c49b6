/*
 * Handles the reply to a presign request and then uploads a local file to the URL it returns. On a
 * 200 reply the body's presigned_url is read, the whole file behind fileUri is loaded through the
 * ChatClient's content resolver, its size stored in fileSize and the bytes sent with PUT. That
 * second call's reply goes to a ResponseDispatcher given this object and a code chosen by kind.
 * Each failure along the way, from transport to parsing to reading the file, completes
 * uploadFuture exceptionally.
 */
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

public final class FileUploadCallback implements okhttp3.Callback {
    /**
     * Must be a ChatClient, since onResponse casts it to reach its context and HTTP client.
     */
    public final ChatSession session;
    public final String fileExt;
    /**
     * This class only ever completes it exceptionally.
     */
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
        // kind picks the dispatcher code: 0 gives 1, 1 gives 3 and any other value gives 5; the
        // three branches are otherwise the same.
        switch (this.kind) {
            case 0:
                int imageStatusCode = httpResponse.code();
                ResponseBody imageResponseBody = httpResponse.body();
                // A status other than 200 fails uploadFuture.
                if (imageStatusCode == 200) {
                    try {
                        // The body is read once as a string; a body that is not JSON or lacks
                        // presigned_url throws JSONException, caught below.
                        String presignedUrl = new JSONObject(imageResponseBody.string()).getString("presigned_url");
                        RequestBody requestBody;
                        try {
                            // The whole file is held in memory, so a 2,048-byte file sets fileSize
                            // to 2048 and yields a body covering offsets 0 to 2048; a read failure
                            // is wrapped in RuntimeException so the outer catch fails the future
                            // with it.
                            byte[] bytes = ByteStreamsKt.readBytes(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length = bytes.length;
                            this.fileSize = length;
                            // No media type is given, so the body declares no content type for the
                            // PUT.
                            requestBody = RequestBody.create(bytes, null, 0, length);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(presignedUrl);
                        requestBuilder.method("PUT", requestBody);
                        Request request = requestBuilder.build();
                        ((ChatClient) chatSession).client.newCall(request).enqueue(new ResponseDispatcher(this, 1));
                        return;
                    } catch (Exception e) {
                        e.toString();
                        completableFuture.completeExceptionally(e);
                        return;
                    }
                }
                // For example a 403 reply fails the future with IOException "Presign failed: 403",
                // and the body is never read.
                completableFuture.completeExceptionally(new IOException("Presign failed: " + imageStatusCode));
                return;
            case 1:
                int audioStatusCode = httpResponse.code();
                ResponseBody audioResponseBody = httpResponse.body();
                if (audioStatusCode == 200) {
                    try {
                        String presignedUrl = new JSONObject(audioResponseBody.string()).getString("presigned_url");
                        RequestBody requestBody;
                        try {
                            byte[] bytes = ByteStreamsKt.readBytes(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length = bytes.length;
                            this.fileSize = length;
                            requestBody = RequestBody.create(bytes, null, 0, length);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(presignedUrl);
                        requestBuilder.method("PUT", requestBody);
                        Request request = requestBuilder.build();
                        ((ChatClient) chatSession).client.newCall(request).enqueue(new ResponseDispatcher(this, 3));
                        return;
                    } catch (Exception e) {
                        e.toString();
                        completableFuture.completeExceptionally(e);
                        return;
                    }
                }
                completableFuture.completeExceptionally(new IOException("Presign failed: " + audioStatusCode));
                return;
            default:
                int documentStatusCode = httpResponse.code();
                ResponseBody documentResponseBody = httpResponse.body();
                if (documentStatusCode == 200) {
                    try {
                        String presignedUrl = new JSONObject(documentResponseBody.string()).getString("presigned_url");
                        RequestBody requestBody;
                        try {
                            byte[] bytes = ByteStreamsKt.readBytes(((ChatClient) chatSession).context.getContentResolver().openInputStream(uri));
                            int length = bytes.length;
                            this.fileSize = length;
                            requestBody = RequestBody.create(bytes, null, 0, length);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(presignedUrl);
                        requestBuilder.method("PUT", requestBody);
                        Request request = requestBuilder.build();
                        ((ChatClient) chatSession).client.newCall(request).enqueue(new ResponseDispatcher(this, 5));
                        return;
                    } catch (Exception e) {
                        e.toString();
                        completableFuture.completeExceptionally(e);
                        return;
                    }
                }
                // Any status but 200 ends here with the status code in the message.
                completableFuture.completeExceptionally(new IOException("Presign failed: " + documentStatusCode));
                return;
        }
    }
}
