/*
 * Robolectric tests of ChatClient.uploadFile against TestBackend check two things: a successful
 * upload takes three requests in a fixed order, and a failure at any step ends the returned future
 * with that step's error. Each test first signs a developer in and registers a file with
 * PickedFiles, then waits up to ten seconds on the future. requestsFor then drains the backend's
 * recorded requests and keeps those that name the returned file id.
 * failedStepEndsTheUploadWithAnError changes the stored password and then stops the backend, so
 * its three cases must run in this order.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import app.chat.socket.ChatClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The requests that name fileId, in order, less those the backend asked to send again with credentials. */
    private static List<RecordedRequest> requestsFor(String fileId) throws Exception {
        List<RecordedRequest> found = new ArrayList<>();
        // takeRequest gives null when nothing arrives within 200 ms, which ends the loop, so every
        // queued request is taken whether it matches or not.
        for (RecordedRequest r; (r = TestBackend.get().takeRequest(200, TimeUnit.MILLISECONDS)) != null; ) {
            // The PUT to /files/ carries no Authorization header by design, so it is exempt from
            // being counted as refused.
            boolean refused = r.getHeader("Authorization") == null && !r.getPath().startsWith("/files/");
            // Reading an okio Buffer consumes it; the clone leaves the body whole for the later
            // reads of the PUT and POST bodies.
            if (!refused && (r.getPath().contains(fileId) || r.getBody().clone().readUtf8().contains(fileId))) {
                found.add(r);
            }
        }
        return found;
    }

    private static ChatClient client() {
        return new ChatClient(Robolectric.buildActivity(ChatActivity.class).get(), 1);
    }

    @Test
    public void fileIsUploadedInThreeSteps() throws Exception {
        TestBackend.signInDeveloper("uploader", "pw");
        byte[] bytes = TestFiles.png(3, 3);
        Uri uri = PickedFiles.add("dot.png", bytes);

        String fileId = (String) client().uploadFile(uri, "dot.png", "png").get(10, TimeUnit.SECONDS);

        List<RecordedRequest> steps = requestsFor(fileId);
        // Indexes count from the end, so any earlier matching requests are ignored; with five
        // found, indexes 2, 3 and 4 must be the presign GET, the PUT and the POST.
        RecordedRequest presign = steps.get(steps.size() - 3);
        assertEquals("GET /production/api/upload?fileId=" + fileId, presign.getMethod() + " " + presign.getPath());
        assertEquals("PUT /files/" + fileId, steps.get(steps.size() - 2).getMethod() + " " + steps.get(steps.size() - 2).getPath());
        assertArrayEquals(bytes, steps.get(steps.size() - 2).getBody().readByteArray());
        RecordedRequest post = steps.get(steps.size() - 1);
        assertEquals("POST /production/api/upload", post.getMethod() + " " + post.getPath());
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals(fileId, body.getString("fileUuid"));
        assertEquals("dot.png", body.getString("fileName"));
        assertEquals(bytes.length, body.getLong("fileSize"));
    }

    private static void assertUploadFails(Uri uri, String message) throws Exception {
        try {
            client().uploadFile(uri, "dot.png", "png").get(10, TimeUnit.SECONDS);
            fail("the upload did not fail");
        } catch (ExecutionException e) {
            // The cause's toString joins its class name and message, so both "ConnectException"
            // and "Presign failed: 403" can match; it also serves as the failure text.
            assertTrue(e.getCause().toString(), e.getCause().toString().contains(message));
        }
    }

    @Test
    public void failedStepEndsTheUploadWithAnError() throws Exception {
        TestBackend.signInDeveloper("refused", "pw");
        Uri unreadable = Uri.parse("content://" + PickedFiles.AUTHORITY + "/gone");
        PickedFiles.add("other.png", new byte[1]);
        assertUploadFails(unreadable, "FileNotFoundException");

        // The wrong stored password makes the presign request fail with 403 while the file itself
        // is readable.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("password", "wrong").commit();
        assertUploadFails(PickedFiles.add("dot.png", new byte[] {1, 2}), "Presign failed: 403");

        // With the backend stopped, the connection is refused; this case comes last because
        // nothing can reach the backend afterwards.
        TestBackend.stop();
        assertUploadFails(PickedFiles.add("dot.png", new byte[] {1, 2}), "ConnectException");
    }
}
