/*
 * Robolectric tests of the voice picker screen and of text-to-speech in the chat, run against the
 * shared backend from TestBackend. Picker tests drive TextToSpeechActivity directly. Chat tests
 * sign in a developer account, with or without a plan, open ChatActivity, pick a voice through the
 * picker round trip, send text, call settle(), then check the last frame the backend received, the
 * message list and the bound row views. Playback uses ShadowMediaPlayer with every clip set to 10
 * s before each test, so idling the main looper 11 s plays any clip to its end.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.EntityMessageViewHolder;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {

    /**
     * Runs before every test. speechThatCannotPlayShowsTheErrorAndStopped replaces the provider
     * and later calls this again to put the 10 s clips back.
     */
    @Before
    public void tenSecondClips() {
        // Every clip, bundled or fetched, is known to Robolectric's MediaPlayer as 10 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    /**
     * Gives the resource id the view's drawable was created from, so icons can be compared with
     * R.drawable ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Only valid while a player exists; once playback stops, mediaPlayer is null and this would
     * throw.
     */
    private static String playing(TextToSpeechActivity activity) {
        return shadowOf(activity.mediaPlayer).getSourceUri().toString();
    }

    @Test
    public void demoButtonsPlayTheirSampleAndShowPlayingAndStopped() {
        // setup() takes the activity through create, start and resume, so its view fields are
        // bound.
        TextToSpeechActivity activity = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        String base = "android.resource://" + activity.getPackageName() + "/";
        ImageView[] buttons = {activity.onyxDemoButton, activity.novaDemoButton, activity.shimmerDemoButton,
                activity.alloyDemoButton, activity.echoDemoButton, activity.fableDemoButton};
        // Paired by index with buttons; each id is added to the android.resource base to form the
        // URI that button's player must use.
        int[] samples = {2131886087, 2131886086, 2131886088, 2131886080, 2131886083, 2131886084};

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertEquals(base + samples[i], playing(activity));
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
            assertEquals(R.drawable.stop, icon(buttons[i]));
            // Clicks run in button order, so the button before the current one is the voice that
            // was just playing.
            if (i > 0) {
                // Starting another voice stops the one before it.
                assertEquals(R.drawable.volume_up, icon(buttons[i - 1]));
            }
        }

        // A second tap on the playing voice stops it.
        activity.fableDemoButton.performClick();
        assertNull(activity.mediaPlayer);
        assertEquals(R.drawable.volume_up, icon(activity.fableDemoButton));

        // A clip that plays to its end shows stopped again.
        activity.novaDemoButton.performClick();
        // 11 s is past the 10 s clip length, so the player's completion runs and must clear both
        // the player and the icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(activity.mediaPlayer);
        assertEquals(R.drawable.volume_up, icon(activity.novaDemoButton));
        assertTrue(!activity.isPlaying);
    }

    @Test
    public void eachVoiceRowReturnsItsVoice() {
        int[] rows = {R.id.alloyVoice, R.id.echoVoice, R.id.fableVoice, R.id.onyxVoice, R.id.novaVoice, R.id.shimmerVoice};
        String[] voices = {"Alloy", "Echo", "Fable", "Onyx", "Nova", "Shimmer"};
        for (int i = 0; i < rows.length; i++) {
            // A new activity for each row, because a row click finishes the activity that was
            // used.
            TextToSpeechActivity activity = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
            activity.findViewById(rows[i]).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(voices[i], shadowOf(activity).getResultIntent().getStringExtra("voice"));
            // Each of the six voices must hand back modelType 3 along with its name.
            assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("modelType", -1));
        }
    }

    /**
     * The login is stored before ChatActivity is built so the chat finds it when it is created. A
     * null plan adds no product, which leaves a free account. settle() lets the chat's startup
     * calls finish before the test acts.
     */
    private static ChatActivity chatOnPlan(String user, String plan) throws Exception {
        TestBackend.signInDeveloper(user, "secret");
        if (plan != null) {
            TestBackend.get().addProduct(user, "{\"subscriptionId\":\"" + plan + "\"}");
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestBackend.settle();
        return chat;
    }

    /** Picks a voice in the picker the chat opens, as the user would, and hands it back. */
    private static void chooseVoice(ChatActivity chat, int row) {
        // Robolectric records the picker launch but does not run it. So this builds the picker
        // from the recorded intent, clicks the row, and feeds the picker's result code and intent
        // back to the chat with receiveResult.
        chat.findViewById(R.id.chatOptionsTextToSpeechLayout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TextToSpeechActivity.class.getName(), request.intent.getComponent().getClassName());
        TextToSpeechActivity picker = Robolectric.buildActivity(TextToSpeechActivity.class, request.intent).setup().get();
        picker.findViewById(row).performClick();
        shadowOf(chat).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Under Robolectric the list is never laid out by itself. Measuring at exactly 1080 × 8000 and
     * laying out binds the rows, so findViewHolderForAdapterPosition returns a holder and not null
     * for the first rows.
     */
    static RecyclerView.ViewHolder row(ChatActivity chat, int position) {
        RecyclerView list = chat.chatRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Parses the newest frame the backend received; it throws if none has arrived yet.
     */
    private static JSONObject lastFrame() throws Exception {
        List<String> frames = TestBackend.get().receivedFrames();
        return new JSONObject(frames.get(frames.size() - 1));
    }

    @Test
    public void chosenVoiceSpeaksTheTextAndItsBubblePlaysIt() throws Exception {
        ChatActivity chat = chatOnPlan("tts-sender", "standard_plan");
        chooseVoice(chat, R.id.novaVoice);
        assertEquals("Voice: Nova", chat.textToSpeechModelLabel.getText().toString());
        assertEquals(View.VISIBLE, chat.textToSpeechLayout.getVisibility());

        chat.chatInputText.setText("Good morning to you all");
        chat.sendButton.performClick();
        TestBackend.settle();

        JSONObject sent = lastFrame();
        // The speech request must carry type 12, the voice in lower case and model tts-1, as
        // checked here.
        assertEquals(12, sent.getInt("type"));
        assertEquals("nova", sent.getString("voice"));
        assertEquals("tts-1", sent.getString("model"));
        assertEquals("Good morning to you all", sent.getString("message"));
        TextView question = (TextView) row(chat, 0).itemView.findViewById(R.id.user_message);
        assertEquals("Text-to-speech:\nText: Good morning to you all\nVoice: Nova\nModel: tts-1", question.getText().toString());
        // Index 0 is the question and index 1 the reply, whose url must point at the file the
        // backend stored.
        assertTrue(chat.messages.get(1).url.startsWith("https://uploads.example/files/"));

        EntityMessageViewHolder answer = (EntityMessageViewHolder) row(chat, 1);
        assertEquals(View.VISIBLE, answer.playButton.getVisibility());
        // The frame count is taken before the tap; the equal count after it proves the tap sent no
        // new request.
        int frames = TestBackend.get().receivedFrames().size();
        answer.playButton.performClick();
        TestBackend.settle();
        assertNotNull(chat.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(chat.mediaPlayer).getState());
        // The reply's own speech file is playing; no new speech was asked for.
        assertEquals(DataSource.toDataSource(chat.messages.get(1).url), shadowOf(chat.mediaPlayer).getDataSource());
        assertEquals(frames, TestBackend.get().receivedFrames().size());
        assertEquals(R.drawable.stop, icon(answer.playButton));

        // A second tap stops it.
        answer.playButton.performClick();
        assertNull(chat.mediaPlayer);
        assertEquals(R.drawable.volume_up, icon(answer.playButton));
    }

    @Test
    public void speechStillInProgressIsPolledUntilItIsReady() throws Exception {
        ChatActivity chat = chatOnPlan("tts-poller", "standard_plan");
        chooseVoice(chat, R.id.shimmerVoice);
        // Sets the backend's next reply status to in-progress, so the app has to poll before the
        // reply can complete.
        TestBackend.get().nextReplyStatus("in-progress", 300);

        chat.chatInputText.setText("Slowly, please");
        chat.sendButton.performClick();
        TestBackend.settle();

        // The newest frame must be the poll, marked polling and still of type 12.
        JSONObject poll = lastFrame();
        assertTrue(poll.getBoolean("polling"));
        assertEquals(12, poll.getInt("type"));
        app.listeners.ChatMessage reply = chat.messages.get(1);
        assertTrue(reply.complete);
        assertFalse(reply.failed);
        assertEquals("Slowly, please", reply.text);
        assertEquals("shimmer", reply.voice);
        assertEquals(View.VISIBLE, ((EntityMessageViewHolder) row(chat, 1)).playButton.getVisibility());
    }

    /**
     * Sends the text, waits, and returns the reply's row holder. This assumes the chat was empty,
     * so the reply sits at position 1.
     */
    private static EntityMessageViewHolder askAndAnswer(ChatActivity chat, String text) throws Exception {
        chat.chatInputText.setText(text);
        chat.sendButton.performClick();
        TestBackend.settle();
        return (EntityMessageViewHolder) row(chat, 1);
    }

    @Test
    public void speakButtonReadsAChatReplyAloud() throws Exception {
        ChatActivity chat = chatOnPlan("tts-reader", "standard_plan");
        EntityMessageViewHolder answer = askAndAnswer(chat, "Tell me a fact");

        answer.playButton.performClick();
        TestBackend.settle();

        // No voice was picked in this chat, so the reply is read with alloy, and the request names
        // the reply's text and assistantId.
        JSONObject asked = lastFrame();
        assertEquals(12, asked.getInt("type"));
        assertEquals(chat.messages.get(1).text, asked.getString("message"));
        assertEquals(chat.messages.get(1).assistantId, asked.getString("assistantId"));
        assertEquals("alloy", asked.getString("voice"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(chat.mediaPlayer).getState());
        assertEquals(View.VISIBLE, answer.playButton.getVisibility());
        assertEquals(R.drawable.stop, icon(answer.playButton));

        // Played to its end, the button shows stopped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(chat.mediaPlayer);
        assertEquals(R.drawable.volume_up, icon(answer.playButton));
    }

    @Test
    public void speechThatCannotPlayShowsTheErrorAndStopped() throws Exception {
        // With no media info for any source, the shadow player cannot play the fetched speech,
        // which drives the app's error path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        ChatActivity chat = chatOnPlan("tts-broken", "standard_plan");
        EntityMessageViewHolder answer = askAndAnswer(chat, "Say something");

        answer.playButton.performClick();
        TestBackend.settle();

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.adapter.isPlaying);
        assertEquals(R.drawable.volume_up, icon(answer.playButton));

        // The player that failed is dropped, so a next tap plays with a new one.
        assertNull(chat.mediaPlayer);
        // Puts the 10 s clips back, so the second tap's new player can start.
        tenSecondClips();
        answer.playButton.performClick();
        TestBackend.settle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(chat.mediaPlayer).getState());
    }

    @Test
    public void speechAskedForWithNoConnectionShowsFailed() throws Exception {
        ChatActivity chat = chatOnPlan("tts-offline", "standard_plan");
        chooseVoice(chat, R.id.novaVoice);
        // The backend is stopped after the voice is picked, so the speech request gets no answer;
        // the reply must end failed and not loading.
        TestBackend.stop();

        chat.chatInputText.setText("Is anyone there?");
        chat.sendButton.performClick();
        TestBackend.settle();

        app.listeners.ChatMessage reply = chat.messages.get(1);
        assertTrue(reply.failed);
        assertFalse(reply.loading);
    }

    @Test
    public void speechIsForPaidPlansAndNeedsText() throws Exception {
        ChatActivity free = chatOnPlan("tts-free", null);
        // On a free account the speech option opens SettingsActivity with upgradeNow set in place
        // of the picker.
        free.findViewById(R.id.chatOptionsTextToSpeechLayout).performClick();
        Intent upgrade = shadowOf(free).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("upgradeNow", false));

        // Baseline taken before asking. askAndAnswer adds one frame, and the blocked play tap must
        // add none, so the count becomes frames + 1.
        int frames = TestBackend.get().receivedFrames().size();
        EntityMessageViewHolder answer = askAndAnswer(free, "Hello");
        answer.playButton.performClick();
        TestBackend.settle();
        assertEquals("Feature not available", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(frames + 1, TestBackend.get().receivedFrames().size());
        assertNull(free.mediaPlayer);

        ChatActivity paid = chatOnPlan("tts-empty", "standard_plan");
        chooseVoice(paid, R.id.echoVoice);
        // Sending with an empty input must only show a toast: no frame is added to the count from
        // the free account, and the paid chat stays empty.
        paid.sendButton.performClick();
        TestBackend.settle();
        assertEquals("Chat message cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(frames + 1, TestBackend.get().receivedFrames().size());
        assertTrue(paid.messages.isEmpty());
    }
}
