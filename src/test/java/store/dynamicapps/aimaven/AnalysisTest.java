/*
 * Checks the chat's analysis tools against the test backend. chatFor gives a signed-in chat with a
 * plan, attach goes through the attach screen and returns its result, and answer and question read
 * the last two messages. TestBackend.settle is called after each step that starts background work,
 * so the assertions see finished replies.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.listeners.UserMessageViewHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /** A chat screen for a signed-in user with a standard plan, after its plan check. */
    static ChatActivity chatFor(String username) throws Exception {
        // The product is added after sign-in and before the activity is built, so the plan check
        // the screen runs on creation finds a standard plan. settle lets that check finish before
        // any tool is tapped.
        TestBackend.signInDeveloper(username, "pw");
        TestBackend.get().addProduct(username, "{\"subscriptionId\":\"standard_plan\"}");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestBackend.settle();
        return chat;
    }

    /** Taps a tool of the chat's menu, picks uri in the attach screen it opens and accepts it. */
    static void attach(ChatActivity chat, int toolButton, Uri uri) throws Exception {
        // Resolves the id in the chat's own layout, then uses the general overload.
        attach(chat, chat.findViewById(toolButton), uri);
    }

    /** The same for a tool view that host's screen shows, such as a row of the Chat tab. */
    static void attach(Activity host, View tool, Uri uri) throws Exception {
        tool.performClick();
        // The tool click starts the attach screen for a result. The recorded request supplies the
        // intent the attach screen is built with and the request the result must answer.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        AttachFileActivity attach = Robolectric.buildActivity(AttachFileActivity.class, request.intent).setup().get();
        AttachFileTest.pick(attach, uri);
        attach.acceptButton.performClick();
        // Feeds the attach screen's own result code and intent back to the host, as the system
        // would, so the host's result handler runs; settle then waits for the upload and reply.
        shadowOf(host).receiveResult(request.intent, shadowOf(attach).getResultCode(), shadowOf(attach).getResultIntent());
        TestBackend.settle();
    }

    static String answer(ChatActivity chat) {
        // The last message is the answer. question reads the one before it, so both rely on the
        // answer coming right after the user's bubble.
        return chat.messages.get(chat.messages.size() - 1).text;
    }

    /** The user's bubble above the answer, as the chat list shows it. */
    static UserMessageViewHolder question(ChatActivity chat) {
        return (UserMessageViewHolder) TextToSpeechTest.row(chat, chat.messages.size() - 2);
    }

    @Test
    public void uploadedImageIsAnalysed() throws Exception {
        ChatActivity chat = chatFor("looker");
        attach(chat, R.id.chatOptionsImageReaderLayout, PickedFiles.add("tiles.png", TestFiles.png(4, 3)));
        chat.chatInputText.setText("What colour is it?");
        chat.sendButton.performClick();
        TestBackend.settle();

        JSONObject frame = ImageGenerationTest.lastFrame(9);
        assertEquals("tiles.png", frame.getString("fileName"));
        assertEquals("What colour is it?", frame.getString("message"));
        // A non-empty fileId shows the image was uploaded before the message was sent; the link
        // test instead expects fileUrl.
        assertFalse(frame.getString("fileId").isEmpty());
        // Only the start of the answer is checked, and the answer is the failure message, so a
        // mismatch prints what came back.
        assertTrue(answer(chat), answer(chat).startsWith("tiles.png is a 4×3 image/png image"));
        UserMessageViewHolder question = question(chat);
        assertEquals(View.VISIBLE, question.userImage.getVisibility());
        assertNotNull(question.userImage.getDrawable());
        assertEquals("What colour is it?", question.messageText.getText().toString());
    }

    @Test
    public void soundIsTurnedIntoText() throws Exception {
        ChatActivity chat = chatFor("listener");
        // No send click follows: in the chat screen, attaching a sound is enough to start the
        // transcription.
        attach(chat, R.id.chatOptionsAudioToTextLayout, PickedFiles.add("memo.wav", TestFiles.wav()));

        JSONObject frame = ImageGenerationTest.lastFrame(8);
        assertEquals("memo.wav", frame.getString("fileName"));
        assertEquals("wav", frame.getString("fileExt"));
        // 16044 bytes is 8000 samples × 2 bytes of 16-bit mono audio plus a 44-byte WAV header,
        // which gives the 1.00 seconds.
        assertEquals("Transcript of memo.wav: 1.00 seconds of audio (8000 Hz, 1 channel(s), 16-bit PCM, 16044 bytes).", answer(chat));
        assertEquals("Sound to text:\nmemo.wav", question(chat).messageText.getText().toString());
    }

    @Test
    public void soundAttachedOnTheChatTabIsSentAndTurnedIntoText() throws Exception {
        TestBackend.signInDeveloper("tab-listener", "pw");
        TestBackend.get().addProduct("tab-listener", "{\"subscriptionId\":\"standard_plan\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        ChatFragment tab = (ChatFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        attach(main, tab.getView().findViewById(R.id.chatOptionsAudioToTextLayout), PickedFiles.add("tab.wav", TestFiles.wav()));

        // On the chat tab the attachment is not sent at once. The send button must be shown and
        // enabled, and its click opens ChatActivity with the attachment.
        assertEquals(View.VISIBLE, tab.chatSendButton.getVisibility());
        assertTrue(tab.chatSendButton.isEnabled());
        tab.chatSendButton.performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), send.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, send).setup().get();
        TestBackend.settle();
        // The hint shows that the new chat screen holds the sound until send is pressed.
        assertEquals("Press send to transcribe", chat.chatInputText.getHint().toString());
        chat.sendButton.performClick();
        TestBackend.settle();

        assertEquals("tab.wav", ImageGenerationTest.lastFrame(8).getString("fileName"));
        assertEquals("Transcript of tab.wav: 1.00 seconds of audio (8000 Hz, 1 channel(s), 16-bit PCM, 16044 bytes).", answer(chat));
    }

    @Test
    public void documentIsAnalysedWithItsContext() throws Exception {
        ChatActivity chat = chatFor("reader");
        attach(chat, R.id.chatOptionsTextAnalysisLayout, PickedFiles.add("report.pdf", TestFiles.pdf(2)));
        chat.chatInputText.setText("Summarise it");
        chat.documentContext.setText("quarterly figures");
        chat.sendButton.performClick();
        TestBackend.settle();

        JSONObject frame = ImageGenerationTest.lastFrame(11);
        assertEquals("quarterly figures", frame.getString("documentContext"));
        assertEquals("Summarise it", frame.getString("message"));
        // The byte count is computed from the same test file, so the expected text follows its
        // size.
        assertEquals("report.pdf has 2 pages (" + TestFiles.pdf(2).length + " bytes). Context: \"quarterly figures\". You asked: \"Summarise it\".", answer(chat));
        assertEquals("report.pdf\nDocument context: quarterly figures\nMessage: Summarise it", question(chat).messageText.getText().toString());
    }

    @Test
    public void imageLinkIsAnalysedWithoutUpload() throws Exception {
        // The image is stored on the backend under this user before chatFor signs the user in, and
        // its URL is what the link path sends.
        String url = TestFiles.stored("linker2", "pw", "sky.png", TestFiles.png(2, 2));
        ChatActivity chat = chatFor("linker2");
        chat.findViewById(R.id.chatOptionsImageReaderLayout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        AttachFileActivity attach = Robolectric.buildActivity(AttachFileActivity.class, request.intent).setup().get();
        attach.webUrlToggle.setChecked(true);
        attach.webUrlInput.setText(url);
        attach.webUrlAddButton.performClick();
        // settle lets the add button's work finish before accept is tapped.
        TestBackend.settle();
        attach.acceptButton.performClick();
        // RESULT_OK is passed directly here instead of the attach screen's recorded result code.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(attach).getResultIntent());
        TestBackend.settle();
        chat.chatInputText.setText("Describe");
        chat.sendButton.performClick();
        TestBackend.settle();

        assertEquals(url, ImageGenerationTest.lastFrame(9).getString("fileUrl"));
        assertTrue(answer(chat), answer(chat).startsWith(url + " is a 2×2 image/png image"));
    }

    @Test
    public void freePlanIsOfferedAnUpgradeInsteadOfTheTools() throws Exception {
        TestBackend.signInDeveloper("freeloader", "pw");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestBackend.settle();
        // No product is added for this user. Each tool tap should therefore start SettingsActivity
        // with upgradeNow set instead of the attach screen, and each loop consumes one started
        // intent.
        for (int tool : new int[] {R.id.chatOptionsImageReaderLayout, R.id.chatOptionsAudioToTextLayout, R.id.chatOptionsTextAnalysisLayout}) {
            chat.findViewById(tool).performClick();
            Intent next = shadowOf(chat).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("upgradeNow", false));
        }
    }

    @Test
    public void analysisInProgressIsPolledUntilItsAnswer() throws Exception {
        ChatActivity chat = chatFor("poller8");
        // The backend is set to report the next reply as in progress, so the app has to poll
        // before it gets the transcript.
        TestBackend.get().nextReplyStatus("in-progress", 300);
        attach(chat, R.id.chatOptionsAudioToTextLayout, PickedFiles.add("note.wav", TestFiles.wav()));
        TestBackend.settle();

        boolean polled = false;
        for (String frame : TestBackend.get().receivedFrames()) {
            JSONObject json = new JSONObject(frame);
            // The |= keeps the result true once any received frame is a polling frame of type 8.
            polled |= json.optBoolean("polling") && json.optInt("type") == 8;
        }
        assertTrue(polled);
        assertTrue(answer(chat), answer(chat).startsWith("Transcript of note.wav"));
    }
}
