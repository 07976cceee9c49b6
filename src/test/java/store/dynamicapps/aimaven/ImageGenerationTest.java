/*
 * Robolectric tests for image generation. One test walks a premium user from the chat screen
 * through model choice and image settings. It then checks the frame sent to the backend, the image
 * shown in the reply bubble and in the viewer, and saving it to the shared Pictures collection.
 * Each screen is built from the intent the previous one started, and its result is handed back by
 * hand with receiveResult. lastFrame reads what the backend received over the websocket, Pictures
 * answers MediaStore inserts, and settleUntil waits for images Glide loads on its own threads. A
 * second test checks that a free plan is sent to upgrade and that a missing prompt blocks
 * generation.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import app.listeners.EntityMessageViewHolder;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageGenerationTest {

    /** The last websocket frame of the given type the backend received. */
    static JSONObject lastFrame(int type) throws Exception {
        // Stays null when no frame matches, so callers that read from the result fail at once.
        JSONObject found = null;
        for (String frame : TestBackend.get().receivedFrames()) {
            // Every received frame is parsed, so one that is not a JSON object throws
            // JSONException.
            JSONObject json = new JSONObject(frame);
            // optInt yields 0 for a frame with no type, and frames marked polling are skipped;
            // because the loop keeps going, the last matching frame wins.
            if (json.optInt("type") == type && !json.optBoolean("polling")) {
                found = json;
            }
        }
        return found;
    }

    /** The shared Pictures collection: remembers what was inserted; the bytes go to the stream registered for SAVED. */
    static final class Pictures extends ContentProvider {
        /**
         * A fixed row in the external images collection, the same Uri the test registers its
         * output stream for.
         */
        static final Uri SAVED = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        /**
         * Static so the test can read what the screen inserted without a handle on the provider
         * instance.
         */
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps the values and returns SAVED whatever Uri was asked for, so the screen's later
            // writes go to the stream registered for SAVED.
            inserted = values;
            return SAVED;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries return no cursor, and delete and update report zero rows changed.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Settles until done holds (Glide loads images on its own threads), failing after about 30 s. */
    static void settleUntil(BooleanSupplier done) throws Exception {
        // At most 20 rounds, stopping as soon as done holds; the condition is checked once more
        // after the loop so running out of rounds fails the test.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            TestBackend.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void dalle3ImageIsGeneratedShownAndDownloaded() throws Exception {
        TestBackend.signInDeveloper("painter", "pw");
        TestBackend.get().addProduct("painter", "{\"subscriptionId\":\"premium_plan\"}");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestBackend.settle();

        chat.findViewById(R.id.chatOptionsImageCreatorLayout).performClick();
        // The chat option starts model selection for a result; the screen is built from that very
        // intent so it sees the same extras.
        ShadowActivity.IntentForResult pickModel = shadowOf(chat).getNextStartedActivityForResult();
        ModelSelectActivity models = Robolectric.buildActivity(ModelSelectActivity.class, pickModel.intent).setup().get();
        models.findViewById(R.id.dalle3Model).performClick();
        ShadowActivity.IntentForResult openSettings = shadowOf(models).getNextStartedActivityForResult();
        ImageModelSettingsActivity settings = Robolectric.buildActivity(ImageModelSettingsActivity.class, openSettings.intent).setup().get();
        settings.promptText.setText("a lighthouse at dusk");
        // Picks the 1792x1024 size, HD quality and natural style that the frame checks below
        // expect.
        settings.findViewById(R.id.dalle3_1792_1024).performClick();
        settings.findViewById(R.id.hdQualityButton).performClick();
        settings.findViewById(R.id.naturalStyleButton).performClick();
        settings.findViewById(R.id.generateButton).performClick();
        // Generating finishes the settings screen with a result instead of returning to it.
        assertTrue(settings.isFinishing());

        // Settings' result goes to model selection, which then finishes too; its own result is
        // passed on to the chat, which puts the prompt in its input.
        shadowOf(models).receiveResult(openSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(models.isFinishing());
        shadowOf(chat).receiveResult(pickModel.intent, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
        TestBackend.settle();
        assertEquals("a lighthouse at dusk", chat.chatInputText.getText().toString());

        // Sending goes over the websocket, so the request is read back from the frames the backend
        // received.
        chat.sendButton.performClick();
        TestBackend.settle();
        // imageParameters is itself a JSON string inside the frame, so it is parsed a second time.
        JSONObject parameters = new JSONObject(lastFrame(7).getString("imageParameters"));
        assertEquals("dall-e-3", parameters.getString("model"));
        assertEquals("1792x1024", parameters.getString("size"));
        assertEquals("hd", parameters.getString("quality"));
        assertEquals("natural", parameters.getString("style"));
        assertEquals("a lighthouse at dusk", parameters.getString("prompt"));

        // The generated image is the message at position 1, with a URL on the uploads host.
        app.listeners.ChatMessage reply = chat.messages.get(1);
        assertTrue(reply.imageUrl.startsWith("https://uploads.example/files/"));
        EntityMessageViewHolder bubble = (EntityMessageViewHolder) chat.chatRecyclerView.findViewHolderForAdapterPosition(1);
        // The bubble's drawable is set by Glide off the main thread, so the test settles until it
        // appears.
        settleUntil(() -> bubble.imageView.getDrawable() != null);

        bubble.imageView.performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        // The viewer is told which image to show by the id taken from the reply.
        assertEquals(reply.imageId, view.getStringExtra("imageId"));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        PhotoView photo = viewer.findViewById(R.id.photo_view);
        settleUntil(() -> photo.getDrawable() != null);

        // Registers Pictures under the MediaStore authority so the viewer's insert reaches it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes written to SAVED land in this buffer, letting the final check see that image data
        // was actually written.
        shadowOf(viewer.getContentResolver()).registerOutputStream(Pictures.SAVED, saved);
        viewer.findViewById(R.id.downloadButton).performClick();
        viewer.downloadImageLayout.performClick();
        // The toast is awaited with settleUntil because it appears only after the image has been
        // fetched and written.
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
        // The saved entry must be declared as PNG in the values the viewer inserted.
        assertEquals("image/png", Pictures.inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(saved.size() > 0);
    }

    @Test
    public void imageModelsNeedPremiumAndAPrompt() throws Exception {
        TestBackend.get();
        // Extras mark the user as free and ask for image models only.
        Intent free = new Intent(RuntimeEnvironment.getApplication(), ModelSelectActivity.class)
                .putExtra("userPlan", "free").putExtra("imageOnly", true);
        ModelSelectActivity models = Robolectric.buildActivity(ModelSelectActivity.class, free).setup().get();
        models.findViewById(R.id.dalle2Model).performClick();
        // A free user is not let through to the settings screen; an upgrade dialog shows instead.
        assertNull(shadowOf(models).getNextStartedActivityForResult());
        AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before looking for the started activity.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(models).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The upgradeNow extra asks the settings screen to start the upgrade at once.
        assertTrue(next.getBooleanExtra("upgradeNow", false));

        // Opens the settings screen directly with selectedModel 3, skipping model selection.
        Intent dalle2 = new Intent(RuntimeEnvironment.getApplication(), ImageModelSettingsActivity.class).putExtra("selectedModel", 3);
        ActivityController<ImageModelSettingsActivity> controller = Robolectric.buildActivity(ImageModelSettingsActivity.class, dalle2).setup();
        ImageModelSettingsActivity settings = controller.get();
        // The prompt is left empty, so generating must be refused.
        settings.findViewById(R.id.generateButton).performClick();
        TestBackend.settle();
        assertEquals("Prompt is required.", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // No result was set, so the result code stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        // Closing the screen releases its speech recognizer.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(settings.speechRecognizer).isDestroyed());
    }
}
