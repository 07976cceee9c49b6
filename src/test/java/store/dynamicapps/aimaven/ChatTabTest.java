/*
 * Tests the Chat tab of MainActivity under Robolectric: its plan checks, tool rows, option rows
 * and hand-offs to other screens. Each test signs in a developer account through TestBackend with
 * chosen purchases, opens MainActivity, lets its account and subscription checks settle, and finds
 * the tab's fragment. The plan those checks set decides which tool rows are locked, when the
 * subscribe dialog appears and whether option rows open a tool or the upgrade settings. Tool
 * screens answer through the Activity result path, and the test then checks what the tab passes on
 * to ChatActivity or the tool prompt form.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Chat tab (ChatFragment, page 0 of MainActivity), its AI tools list and the tool prompt form. */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {

    @Before
    public void freshProcess() {
        // A new process has no shared client yet; an old one would keep an earlier test's context.
        ChatFragment.httpClient = null;
    }

    private static SharedPreferences prefs() {
        // These are the same preferences the app keeps its sign-in values in, so tests can preset
        // and inspect them.
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Signs in a developer account that holds these purchases (none: a free user). */
    private static void signIn(String username, String... products) throws Exception {
        // The password is built from the user name, so each test's account is distinct.
        TestBackend.signInDeveloper(username, "pw-" + username);
        for (String product : products) {
            // Each product is a purchase JSON string, such as one with a subscriptionId or a sku.
            TestBackend.get().addProduct(username, product);
        }
    }

    private static ActivityController<MainActivity> openChatTab() throws Exception {
        // setup creates, starts and resumes the activity; settle then lets the account and
        // subscription checks answer before the test reads the tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.settle();
        return controller;
    }

    private static ChatFragment chat(Activity activity) {
        // The tab is looked up by its fragment tag "f0", the tag held for page 0.
        return (ChatFragment) ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("f0");
    }

    /** The tool rows as the user reads them, emoji left out, "(locked)" where the lock shows. */
    private static List<String> rows(ChatFragment chat) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = chat.aiToolsFragment.toolsContainer;
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            // Drops every character that is not a letter, digit or space and then collapses runs
            // of whitespace, so icons and doubled spaces stay out of the label.
            String label = ((TextView) row.getChildAt(0)).getText().toString().replaceAll("[^\\p{L}\\p{N} ]", "").replaceAll("\\s+", " ").trim();
            // A row counts as locked only when it has a second child whose text equals the fixed
            // marker string.
            boolean locked = row.getChildCount() > 1 && "\uD83D\uDD12".contentEquals(((TextView) row.getChildAt(1)).getText());
            rows.add(locked ? label + " (locked)" : label);
        }
        return rows;
    }

    private static Intent nextStarted(Activity activity) {
        // Each call consumes the next started intent, so repeated calls walk through them in
        // order; the assertion fails if none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void resumeChecksAccountThenSubscriptionSetsPlan() throws Exception {
        signIn("w9-premium", "{\"subscriptionId\":\"premium_plan\"}");
        MainActivity activity = openChatTab().get();
        ChatFragment chat = chat(activity);

        // With a premium subscription, the account check stores the provider and user ids, and the
        // plan reaches both the fragment and its tools list.
        assertEquals("w9-premium", prefs().getString("providerId", null));
        assertNotNull(prefs().getString("userId", null));
        assertEquals("premium", chat.planType);
        assertEquals("premium", chat.aiToolsFragment.currentPlan);
        // With premium every education row is open, the overlay is hidden and no subscribe dialog
        // is shown.
        assertEquals(List.of("Language conversation", "Research assistant", "Success blueprint", "Audience research"), rows(chat));
        assertEquals(View.GONE, chat.overlayView.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("subscribe_dialog"));
    }

    @Test
    public void freeUserIsOfferedSubscriptionOnEveryFourthVisit() throws Exception {
        signIn("w9-free");
        // The counter starts at 1 and the first visit raises it to 2.
        prefs().edit().putInt("chatFragmentCounter", 1).commit();
        ActivityController<MainActivity> controller = openChatTab();
        MainActivity activity = controller.get();

        assertEquals("free", chat(activity).planType);
        assertEquals(List.of("Language conversation", "Research assistant", "Success blueprint (locked)", "Audience research (locked)"), rows(chat(activity)));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("subscribe_dialog"));
        assertEquals(2, prefs().getInt("chatFragmentCounter", -1));
        // Visits 3 and 4 show no dialog and leave the counter at 0, so it wraps after the fourth
        // visit.
        for (int visit = 3; visit <= 4; visit++) {
            controller.pause().resume();
            TestBackend.settle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("subscribe_dialog"));
        }
        assertEquals(0, prefs().getInt("chatFragmentCounter", -1));

        // The next visit after the wrap shows the subscribe dialog.
        controller.pause().resume();
        TestBackend.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("subscribe_dialog"));
    }

    @Test
    public void refusedAccountGoesBackToSignIn() throws Exception {
        // The account check: the stored developer password is no longer the account's.
        TestBackend.get().addDeveloper("w9-refused", "current");
        // The stored password "old" no longer matches the account's "current". The account check
        // therefore opens sign-in, finishes the screen and clears userId.
        prefs().edit().putString("username", "w9-refused").putString("password", "old")
                .putString("userId", "u1").putString("providerId", "w9-refused").commit();
        MainActivity activity = openChatTab().get();
        assertOpens(SignInActivity.class, nextStarted(activity));
        assertTrue(activity.isFinishing());
        assertNull(prefs().getString("userId", null));

        // The subscription check answered 403.
        signIn("w9-refused-plan");
        // Refusing the subscription request also opens sign-in, this time with a toast, and clears
        // providerId.
        TestBackend.get().refuseNext("/production/api/user/subscription");
        activity = openChatTab().get();
        assertEquals("User cannot be authorized.", ShadowToast.getTextOfLatestToast());
        assertOpens(SignInActivity.class, nextStarted(activity));
        assertNull(prefs().getString("providerId", null));
    }

    @Test
    public void categoryButtonsShowTheirToolsWithPlanLocks() throws Exception {
        // A standard lifetime purchase unlocks the social and education rows but not image
        // generation.
        signIn("w9-standard", "{\"sku\":\"standard_lifetime\"}");
        ChatFragment chat = chat(openChatTab().get());

        chat.imageButton.performClick();
        // The clicked category becomes activeToolButton and its rows replace the previous ones.
        assertSame(chat.imageButton, chat.activeToolButton);
        assertEquals(List.of("Generate image (locked)", "Image analysis"), rows(chat));
        chat.socialMediaButton.performClick();
        assertSame(chat.socialMediaButton, chat.activeToolButton);
        assertEquals(List.of("TikTok video script", "YouTube video script", "Hashtag marketing", "Blog posts"), rows(chat));
        chat.speechToTextButton.performClick();
        assertEquals(List.of("Sound to text"), rows(chat));
        chat.educationButton.performClick();
        assertEquals(List.of("Language conversation", "Research assistant", "Success blueprint", "Audience research"), rows(chat));
        // The active category is drawn with a visible stroke.
        assertTrue(chat.educationButton.getStrokeWidth() > 0);
    }

    @Test
    public void lockedToolRowOffersUpgradeAndOpenRowOpensTool() throws Exception {
        signIn("w9-standard-rows", "{\"subscriptionId\":\"standard_plan\"}");
        MainActivity activity = openChatTab().get();
        ChatFragment chat = chat(activity);
        chat.imageButton.performClick();

        // Row 0 of the image category is premium-only on a standard plan, so it shows an upgrade
        // dialog instead of opening.
        chat.aiToolsFragment.toolsContainer.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This feature is exclusive to our Premium plan. Upgrade now to access this feature.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent upgrade = nextStarted(activity);
        assertOpens(SettingsActivity.class, upgrade);
        assertTrue(upgrade.getBooleanExtra("upgradeNow", false));

        // Row 1, image analysis, opens the attach screen for tool 9.
        chat.aiToolsFragment.toolsContainer.getChildAt(1).performClick();
        Intent analysis = nextStarted(activity);
        assertOpens(AttachFileActivity.class, analysis);
        assertEquals(9, analysis.getIntExtra("tool", -1));
    }

    @Test
    public void optionRowsOpenTheirScreensAndImageReaderResultIsAttached() throws Exception {
        signIn("w9-premium-options", "{\"subscriptionId\":\"premium_plan\"}");
        MainActivity activity = openChatTab().get();
        ChatFragment chat = chat(activity);
        View view = chat.getView();

        // Each option row opens its own screen: audio to text and text analysis open the attach
        // screen with tools 8 and 11, the image creator opens the model picker limited to images,
        // and text to speech opens its own screen.
        view.findViewById(R.id.chatOptionsAudioToTextLayout).performClick();
        Intent audio = nextStarted(activity);
        assertOpens(AttachFileActivity.class, audio);
        assertEquals(8, audio.getIntExtra("tool", -1));
        view.findViewById(R.id.chatOptionsTextAnalysisLayout).performClick();
        assertEquals(11, nextStarted(activity).getIntExtra("tool", -1));
        view.findViewById(R.id.chatOptionsImageCreatorLayout).performClick();
        Intent creator = nextStarted(activity);
        assertOpens(ModelSelectActivity.class, creator);
        assertTrue(creator.getBooleanExtra("imageOnly", false));
        view.findViewById(R.id.chatOptionsTextToSpeechLayout).performClick();
        assertOpens(TextToSpeechActivity.class, nextStarted(activity));

        // The image reader is started for a result. Answering it with a uri attaches the file
        // under its last path segment and selects tool 9.
        view.findViewById(R.id.chatOptionsImageReaderLayout).performClick();
        ShadowActivity.IntentForResult reader = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(AttachFileActivity.class, reader.intent);
        assertEquals(9, reader.intent.getIntExtra("tool", -1));
        Uri photo = Uri.parse("file:///sdcard/Pictures/photo.png");
        shadowOf(activity).receiveResult(reader.intent, Activity.RESULT_OK,
                new Intent().putExtra("tool", 9).putExtra("fileByURL", false).putExtra("uri", photo).putExtra("fileSize", "0.10 MB"));
        TestBackend.settle();
        assertEquals("Attached file: photo.png", chat.attachedFileNameLabel.getText().toString());
        assertEquals(9, chat.selectedTool);

        chat.chatInputText.setText("What is in this picture?");
        // Sending then carries the attached uri and the prompt to the chat screen under tool 9.
        chat.chatSendButton.performClick();
        Intent send = nextStarted(activity);
        assertOpens(ChatActivity.class, send);
        assertEquals(9, send.getIntExtra("tool", -1));
        assertEquals(photo, send.getParcelableExtra("fileUri"));
        assertEquals("What is in this picture?", send.getStringExtra("chatInputText"));
    }

    @Test
    public void freeUserOptionRowOffersUpgrade() throws Exception {
        signIn("w9-free-options");
        prefs().edit().putInt("chatFragmentCounter", 2).commit();
        MainActivity activity = openChatTab().get();

        // For a free user the image reader row opens settings with upgradeNow rather than the
        // attach screen.
        chat(activity).getView().findViewById(R.id.chatOptionsImageReaderLayout).performClick();
        Intent upgrade = nextStarted(activity);
        assertOpens(SettingsActivity.class, upgrade);
        assertTrue(upgrade.getBooleanExtra("upgradeNow", false));
        assertEquals(1, prefs().getInt("chatFragmentCounter", -1));
    }

    @Test
    public void sendOpensChatWithPromptAndClearsComposer() throws Exception {
        signIn("w9-send");
        prefs().edit().putInt("chatFragmentCounter", 2).commit();
        MainActivity activity = openChatTab().get();
        ChatFragment chat = chat(activity);

        // Typing makes the send button visible.
        chat.chatInputText.setText("Hello there");
        assertEquals(View.VISIBLE, chat.chatSendButton.getVisibility());
        chat.chatSendButton.performClick();
        TestBackend.settle();

        Intent send = nextStarted(activity);
        assertOpens(ChatActivity.class, send);
        // Plain chat with no tool selected uses tool 10.
        assertEquals(10, send.getIntExtra("tool", -1));
        assertEquals("Hello there", send.getStringExtra("chatInputText"));
        // After sending, the input is emptied and the send button hidden as INVISIBLE, so it keeps
        // its place in the layout.
        assertEquals("", chat.chatInputText.getText().toString());
        assertEquals(View.INVISIBLE, chat.chatSendButton.getVisibility());
    }

    @Test
    public void voiceInputFillsPrompt() throws Exception {
        signIn("w9-voice");
        prefs().edit().putInt("chatFragmentCounter", 2).commit();
        // The permission is granted before the tab opens, so the record button starts listening
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = openChatTab();
        ChatFragment chat = chat(controller.get());

        chat.voiceButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        chat.voiceRecordButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Press to stop", chat.recordLabel.getText().toString());
        Bundle results = new Bundle();
        ArrayList<String> heard = new ArrayList<>(List.of("write a haiku about rain"));
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
        shadowOf(chat.speechRecognizer).triggerOnResults(results);
        // The recognized phrase is written to the transcript with a trailing space.
        assertEquals("write a haiku about rain ", chat.voiceTranscriptTextView.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The input is trimmed because the transcript's trailing space carries into it.
        assertEquals("write a haiku about rain", chat.chatInputText.getText().toString().trim());
        // Accepting the dialog also stops recording.
        assertFalse(chat.isRecording);

        // The recognizer made for the tab's view is released with that view.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(chat.speechRecognizer).isDestroyed());
    }

    @Test
    public void subscriptionErrorReplyHidesTheOverlay() throws Exception {
        signIn("w9-error");
        ChatFragment chat = chat(openChatTab().get());
        // The overlay is shown first, so the test can see the error reply hide it.
        chat.setOverlayVisible(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, chat.overlayView.getVisibility());

        okhttp3.Request request = new okhttp3.Request.Builder().url("https://api.backend.example/production/api/user/subscription").build();
        // The callback is called directly for the subscription request with a 200 reply whose body
        // carries an error flag, and a null Call. OkHttp's Response.Builder needs a request,
        // protocol, code and message to build.
        new app.listeners.ChatFragmentCallback(chat, 1).onResponse(null, new okhttp3.Response.Builder().request(request)
                .protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK")
                .body(okhttp3.ResponseBody.create("{\"error\":true}", null)).build());
        ShadowLooper.idleMainLooper();

        // The error body is treated as a failure: a toast appears and the overlay is hidden.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.overlayView.getVisibility());
    }

    @Test
    public void aiToolResultsReachChatThroughHandleIncomingIntent() throws Exception {
        // A premium lifetime purchase unlocks image generation, row 0 of the image category, which
        // asks the model picker for a result.
        signIn("w9-premium-image", "{\"sku\":\"premium_lifetime\"}");
        MainActivity activity = openChatTab().get();
        ChatFragment chat = chat(activity);
        chat.imageButton.performClick();

        chat.aiToolsFragment.toolsContainer.getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(ModelSelectActivity.class, picker.intent);
        Bundle parameters = new Bundle();
        // The picker's answer holds model 4 and image parameters, prompt included. The tab must
        // start the chat at once under tool 7, with that prompt as the input text and the
        // parameters passed on.
        parameters.putInt("model", 4);
        parameters.putString("size", "1024x1024");
        parameters.putString("quality", "HD");
        parameters.putString("style", "Vivid");
        parameters.putString("prompt", "a lighthouse at dusk");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("selectedModel", 4).putExtra("imageParameters", parameters).putExtra("imageOnly", true));
        TestBackend.settle();

        Intent send = nextStarted(activity);
        assertOpens(ChatActivity.class, send);
        assertEquals(7, send.getIntExtra("tool", -1));
        assertEquals("a lighthouse at dusk", send.getStringExtra("chatInputText"));
        assertEquals("HD", send.getBundleExtra("imageParameters").getString("quality"));

        // Row 0 of speech to text starts the attach screen for tool 8.
        chat.speechToTextButton.performClick();
        chat.aiToolsFragment.toolsContainer.getChildAt(0).performClick();
        ShadowActivity.IntentForResult attach = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(AttachFileActivity.class, attach.intent);
        assertEquals(8, attach.intent.getIntExtra("tool", -1));
        shadowOf(activity).receiveResult(attach.intent, Activity.RESULT_OK, new Intent().putExtra("tool", 8)
                .putExtra("uri", Uri.parse("file:///sdcard/Music/memo.m4a")).putExtra("fileSize", "1.20 MB"));
        TestBackend.settle();
        // An audio file needs no prompt: the input is disabled and shows a transcribe hint, while
        // send is shown and enabled.
        assertEquals("Attached file: memo.m4a", chat.attachedFileNameLabel.getText().toString());
        assertEquals("Press send to transcribe", chat.chatInputText.getHint().toString());
        assertFalse(chat.chatInputText.isEnabled());
        assertEquals(View.VISIBLE, chat.chatSendButton.getVisibility());
        assertTrue(chat.chatSendButton.isEnabled());
        assertEquals(8, chat.selectedTool);
    }

    @Test
    public void toolInputOpensChatWithToolPrompt() throws Exception {
        signIn("w9-tool");
        prefs().edit().putInt("chatFragmentCounter", 2).commit();
        MainActivity main = openChatTab().get();
        // Row 0 of the default category, language conversation, is open to a free user and opens
        // the tool prompt form.
        chat(main).aiToolsFragment.toolsContainer.getChildAt(0).performClick();
        Intent open = nextStarted(main);
        assertOpens(ToolInputActivity.class, open);

        ToolInputActivity form = Robolectric.buildActivity(ToolInputActivity.class, open).setup().get();
        // The form takes its title from the tool number in the intent.
        assertEquals("Language conversation", ((com.google.android.material.appbar.MaterialToolbar) form.findViewById(R.id.toolInputToolbar)).getTitle().toString());
        form.toolInputText.setText("ordering coffee in Spanish");
        // Generate builds the chat input as title, colon and topic, plus a JSON copy of tool and
        // topic. It hands both to the chat screen as toolBundle and closes the form.
        form.findViewById(R.id.toolInputGenerateButton).performClick();

        Intent chatIntent = nextStarted(form);
        assertOpens(ChatActivity.class, chatIntent);
        assertEquals(4, chatIntent.getIntExtra("tool", -1));
        Bundle tool = chatIntent.getBundleExtra("toolBundle");
        assertEquals("Language conversation: ordering coffee in Spanish", tool.getString("chatInput"));
        JSONObject json = new JSONObject(tool.getString("toolJSONString"));
        assertEquals(4, json.getInt("tool"));
        assertEquals("ordering coffee in Spanish", json.getString("topic"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void toolInputRefusesEmptyTopic() throws Exception {
        // The form is opened directly with tool 3; this check needs no sign-in.
        ToolInputActivity form = Robolectric.buildActivity(ToolInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolInputActivity.class).putExtra("tool", 3)).setup().get();
        // A topic of only spaces counts as empty, so the field gets an error, nothing is started
        // and the form stays open.
        form.toolInputText.setText("   ");
        form.findViewById(R.id.toolInputGenerateButton).performClick();

        assertEquals("Please enter a topic.", form.toolInputText.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }
}
