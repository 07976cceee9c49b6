/*
 * Exercises the chat screen end to end against the TestBackend helper. openChat signs in a
 * developer account, starts the screen with the extras the Chat tab sends and lets the backend
 * settle. send then presses the send button and returns the first websocket frame that press
 * produced. Each user message adds a user entry and an entity reply to messages, so the list grows
 * by two per send. The backend's reply text reports how many messages the server-side thread
 * holds. A nextReplyStatus call before a send chooses how the backend answers it, which is how
 * polling, errors, resends and summaries are driven.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ChatMessage;
import app.listeners.EntityMessageViewHolder;
import app.listeners.UserMessageViewHolder;

import io.noties.markwon.core.spans.StrongEmphasisSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The extras the Chat tab's send button puts on its intent (MultiActionClickListener kind 4). */
    private static Intent chatIntent(String text) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("tool", 10).putExtra("chatInputText", text).putExtra("text", text)
                .putExtra("voice", (String) null).putExtra("selectedModel", 0)
                .putExtra("imageParameters", (Bundle) null).putExtra("documentContext", "")
                .putExtra("fileURL", (String) null).putExtra("fileUuid", (String) null)
                .putExtra("fileUri", (Uri) null).putExtra("fileName", (String) null)
                .putExtra("fileSize", (String) null).putExtra("fileNameLabel", "File name: ")
                .putExtra("fileSizeLabel", "Size: ");
    }

    /**
     * Signing in must come first, because setup runs the screen's start-up checks; settle lets
     * their answers arrive before the test continues.
     */
    private static ChatActivity openChat(String user, String text) throws Exception {
        TestBackend.signInDeveloper(user, "secret");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chatIntent(text)).setup().get();
        TestBackend.settle();
        return activity;
    }

    /** Presses send and returns the websocket frame it made the app send. */
    private static JSONObject send(ChatActivity activity) throws Exception {
        // The frame count is taken before the press so the returned frame is the one this send
        // made, not an earlier one; the assertion fails if the press sent nothing.
        int before = TestBackend.get().receivedFrames().size();
        activity.sendButton.performClick();
        TestBackend.settle();
        List<String> frames = TestBackend.get().receivedFrames();
        assertTrue(frames.size() > before);
        return new JSONObject(frames.get(before));
    }

    private static ChatMessage last(ChatActivity activity) {
        // Throws if messages is empty, so callers use it only after a send.
        return activity.messages.get(activity.messages.size() - 1);
    }

    private static CharSequence shownReply(ChatActivity activity, int position) {
        // The holder is null when the row has not been laid out yet; the assertion fails here
        // instead of with a later NullPointerException.
        EntityMessageViewHolder holder = (EntityMessageViewHolder) activity.chatRecyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.messageText.getText();
    }

    @Test
    public void sentMessageStreamsMarkdownReplyAndKeepsThread() throws Exception {
        ChatActivity activity = openChat("chat-send", "Say **hello**");
        assertEquals("Say **hello**", activity.chatInputText.getText().toString());

        int before = TestBackend.get().receivedFrames().size();
        activity.sendButton.performClick();
        // Before the backend answers, the user entry and a loading entity entry are already in the
        // list.
        assertEquals(2, activity.messages.size());
        assertEquals("Say **hello**", activity.messages.get(0).text);
        assertTrue(activity.messages.get(1).isEntity && activity.messages.get(1).loading);
        // Idling lets the list lay out, so the loading reply row gets a view holder.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.chatRecyclerView.findViewHolderForAdapterPosition(1));
        TestBackend.settle();

        JSONObject frame = new JSONObject(TestBackend.get().receivedFrames().get(before));
        assertEquals(10, frame.getInt("type"));
        assertEquals("gpt-4o-mini", frame.getString("model"));
        assertFalse(frame.getBoolean("realTimeInfo"));
        // The first message of a chat carries no threadId; the server makes one and the screen
        // stores it.
        assertFalse(frame.has("threadId"));
        ChatMessage reply = last(activity);
        assertTrue(reply.complete && !reply.failed && !reply.loading);
        CharSequence shown = shownReply(activity, 1);
        // The expected text counts the raw input: "Say **hello**" is 2 words and 13 characters
        // with its asterisks, while the quoted text is shown with the markdown rendered.
        assertEquals("You asked: \"Say hello\" (2 words, 13 characters). This thread now holds 2 messages; model gpt-4o-mini.",
                shown.toString());
        // The markdown bold survives as exactly one StrongEmphasisSpan, and that span covers only
        // "hello".
        StrongEmphasisSpan[] bold = ((Spanned) shown).getSpans(0, shown.length(), StrongEmphasisSpan.class);
        assertEquals(1, bold.length);
        assertEquals("hello", shown.subSequence(((Spanned) shown).getSpanStart(bold[0]), ((Spanned) shown).getSpanEnd(bold[0])).toString());
        String threadId = activity.threadId;
        assertNotNull(threadId);

        activity.chatInputText.setText("And again");
        frame = send(activity);
        // A follow-up reuses the stored threadId, so the thread now holds 4 messages, two per
        // send.
        assertEquals(threadId, frame.getString("threadId"));
        assertTrue(last(activity).text.contains("This thread now holds 4 messages"));

        int sent = TestBackend.get().receivedFrames().size();
        // The last send cleared the input, so this press is refused with a toast, sends no frame
        // and adds no entries.
        activity.sendButton.performClick();
        TestBackend.settle();
        assertEquals("Chat message cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestBackend.get().receivedFrames().size());
        assertEquals(4, activity.messages.size());
    }

    @Test
    public void replyInProgressIsPolledUntilFinishedAndStopEndsOne() throws Exception {
        ChatActivity activity = openChat("chat-poll", "Count these words");
        // The next reply starts in progress. The frame after the send is a polling request for the
        // same thread and type, and the reply ends complete.
        TestBackend.get().nextReplyStatus("in-progress", 300);
        int before = TestBackend.get().receivedFrames().size();
        activity.sendButton.performClick();
        TestBackend.settle();

        JSONObject poll = new JSONObject(TestBackend.get().receivedFrames().get(before + 1));
        assertTrue(poll.getBoolean("polling"));
        assertEquals(10, poll.getInt("type"));
        assertEquals(activity.threadId, poll.getString("threadId"));
        assertTrue(last(activity).complete && last(activity).finished && !last(activity).failed);
        assertTrue(shownReply(activity, 1).toString().startsWith("You asked: \"Count these words\" (3 words"));

        // With a longer in-progress answer the reply is still spinning after settle, and pressing
        // send again stops it.
        TestBackend.get().nextReplyStatus("in-progress", 20000);
        activity.chatInputText.setText("Take your time");
        activity.sendButton.performClick();
        TestBackend.settle();
        assertTrue(last(activity).spinning && !last(activity).complete);
        activity.sendButton.performClick();
        ShadowLooper.idleMainLooper();
        // Stopping marks the reply complete and finished with empty text rather than failed.
        assertTrue(last(activity).complete && last(activity).finished && !last(activity).loading && !last(activity).failed);
        assertEquals("", last(activity).text);
        // After three more seconds of main-looper time the screen is back in state 1 with send
        // enabled.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, activity.state);
        assertTrue(activity.sendButton.isEnabled());
    }

    @Test
    public void errorStatusMarksReplyFailedWithItsReason() throws Exception {
        ChatActivity activity = openChat("chat-error", "Too much");
        // An error answer with reason 600 fails the reply. Its text names the request length ("Too
        // much" is 8 characters), and a credits dialog opens.
        TestBackend.get().nextReplyStatus("error", 600);
        send(activity);

        assertTrue(last(activity).failed && !last(activity).loading);
        EntityMessageViewHolder holder = (EntityMessageViewHolder) activity.chatRecyclerView.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, holder.errorText.getVisibility());
        assertEquals("The request of 8 characters was refused (reason 600).", holder.errorText.getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Looks like you've run out of credits on your free trial. Upgrade to our Standard or Premium plan to continue enjoying uninterrupted access to all our features.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // State 1 is the same state the stop path returns to, so a new message can be sent.
        assertEquals(1, activity.state);

        activity.chatInputText.setText("Too much");
        // Sending the same text again succeeds, so a failure does not block the next send; the
        // list holds 4 because the failed reply stays in it.
        send(activity);
        assertTrue(last(activity).complete && !last(activity).failed);
        assertEquals(4, activity.messages.size());
    }

    @Test
    public void nullThreadAndSummarizedSendTheMessageAgain() throws Exception {
        ChatActivity activity = openChat("chat-resend", "First");
        send(activity);
        String first = activity.threadId;

        // A nullThread answer makes the screen send the message again without a threadId, giving
        // two frames. The list stays at 4 and a new thread of 2 messages starts.
        TestBackend.get().nextReplyStatus("nullThread", 0);
        activity.chatInputText.setText("Second");
        int before = TestBackend.get().receivedFrames().size();
        send(activity);
        List<String> frames = TestBackend.get().receivedFrames();
        assertEquals(before + 2, frames.size());
        assertEquals(first, new JSONObject(frames.get(before)).getString("threadId"));
        JSONObject again = new JSONObject(frames.get(before + 1));
        assertEquals("Second", again.getString("message"));
        assertFalse(again.has("threadId"));
        assertEquals(4, activity.messages.size());
        assertTrue(last(activity).text.contains("This thread now holds 2 messages"));
        String second = activity.threadId;
        assertFalse(second.equals(first));

        // A summarized answer also resends, but keeps the current threadId; the reply then reports
        // 3 messages in that thread.
        TestBackend.get().nextReplyStatus("summarized", 0);
        activity.chatInputText.setText("Third");
        before = TestBackend.get().receivedFrames().size();
        send(activity);
        frames = TestBackend.get().receivedFrames();
        assertEquals(before + 2, frames.size());
        again = new JSONObject(frames.get(before + 1));
        assertEquals("Third", again.getString("message"));
        assertEquals(second, again.getString("threadId"));
        assertEquals(6, activity.messages.size());
        assertTrue(last(activity).text.contains("This thread now holds 3 messages"));
    }

    @Test
    public void toolbarNewChatStartsFreshThreadAndBackLeaves() throws Exception {
        ChatActivity activity = openChat("chat-toolbar", "Hello");
        send(activity);
        assertNotNull(activity.threadId);

        // The delete item ends this screen and starts a fresh one, which the test builds from the
        // started intent.
        assertTrue(activity.chatTopToolBar.getMenu().performIdentifierAction(R.id.topChatAppBarDelete, 0));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity fresh = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        TestBackend.settle();
        assertEquals(0, fresh.messages.size());
        fresh.chatInputText.setText("Hello again");
        // The fresh screen has no thread, so its first frame carries no threadId.
        assertFalse(send(fresh).has("threadId"));

        // The first back press only warns; leaving takes the toolbar's navigation button.
        fresh.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(fresh.isFinishing());
        // The navigation button has no id, so the loop clicks every ImageButton child of the
        // toolbar to reach it.
        for (int i = 0; i < fresh.chatTopToolBar.getChildCount(); i++) {
            if (fresh.chatTopToolBar.getChildAt(i) instanceof ImageButton) {
                fresh.chatTopToolBar.getChildAt(i).performClick();
            }
        }
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void modelChipChoosesModelAndRealTimeNeedsPaidPlan() throws Exception {
        // A free account. The model chip's popup is searched by title because the item ids are not
        // known here.
        ChatActivity activity = openChat("chat-free", "Which model?");
        ((View) activity.selectedModelText.getParent()).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem gpt4o = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals("GPT-4o")) {
                gpt4o = popup.getMenu().getItem(i);
            }
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(gpt4o);
        assertEquals("GPT-4o", activity.selectedModelText.getText().toString());

        // A free user's attempt to turn on real-time info is undone at once and an upgrade dialog
        // is shown; its positive button opens settings with upgradeNow.
        activity.realTimeInfoSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.realTimeInfoSwitch.isChecked());
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("upgradeNow", false));
        // The chosen model still applies on send, as its lower-case id, with real-time info off.
        JSONObject frame = send(activity);
        assertEquals("gpt-4o", frame.getString("model"));
        assertFalse(frame.getBoolean("realTimeInfo"));

        // The product is added before openChat so that the start-up plan check sees the premium
        // subscription.
        TestBackend.get().addProduct("chat-premium", "{\"subscriptionId\":\"premium_plan\"}");
        ChatActivity premium = openChat("chat-premium", "What is new today?");
        premium.realTimeInfoSwitch.performClick();
        assertTrue(premium.realTimeInfoSwitch.isChecked());
        assertTrue(send(premium).getBoolean("realTimeInfo"));
        // The switch turns itself off after the send that used it.
        assertFalse(premium.realTimeInfoSwitch.isChecked());
    }

    @Test
    public void longClickCopiesMessageAndReportShowsItsId() throws Exception {
        ChatActivity activity = openChat("chat-report", "Copy me");
        send(activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        UserMessageViewHolder user = (UserMessageViewHolder) activity.chatRecyclerView.findViewHolderForAdapterPosition(0);
        // A long press on a user row copies its text to the clipboard.
        user.messageText.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        EntityMessageViewHolder reply = (EntityMessageViewHolder) activity.chatRecyclerView.findViewHolderForAdapterPosition(1);
        // The reply row's menu opens a confirm dialog, and its positive button files the report.
        reply.menuButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) report.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Your report has been submitted.\nReport ID: \nreport-"));
        // The report id is the last line of the dialog message.
        String reportId = message.substring(message.lastIndexOf('\n') + 1);
        // Positive copies the id and leaves the dialog open; only negative closes it.
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(reportId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(report.isShowing());
        report.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(report.isShowing());
    }

    @Test
    public void voiceInputAsksForMicrophoneAndFillsTheInput() throws Exception {
        ChatActivity activity = openChat("chat-voice", "Note:");
        activity.voiceButton.performClick();
        AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Recording without the permission requests RECORD_AUDIO with request code 1, and the test
        // answers that request itself with a denial.
        activity.voiceRecordButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to record audio was denied.", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the record button starts listening and relabels itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.voiceRecordButton.performClick();
        assertEquals("Press to stop", activity.recordLabel.getText().toString());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("buy milk")));
        // Each recognized phrase is written to the transcript with a trailing space.
        shadowOf(activity.speechRecognizer).triggerOnResults(results);
        assertEquals("buy milk ", activity.voiceTranscriptTextView.getText().toString());
        // Accepting the dialog joins the transcript onto the existing input with a space, so
        // "Note:" becomes "Note: buy milk ".
        voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Note: buy milk ", activity.chatInputText.getText().toString());
    }

    @Test
    public void leftChatReleasesItsTimeoutThreadAndWorksOnReturn() throws Exception {
        TestBackend.signInDeveloper("chat-leave", "secret");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent("Before")).setup();
        ChatActivity activity = controller.get();
        TestBackend.settle();
        send(activity);
        // The executor in use before the stop is kept, so the check below looks at that instance.
        ScheduledExecutorService timeouts = activity.chatClient.scheduler;

        controller.pause().stop();
        TestBackend.settle();
        // Stopping the screen shuts its timeout scheduler down.
        assertTrue(timeouts.isShutdown());

        // After restart and resume a send still completes and the thread holds 4 messages, so the
        // screen recovers from that shutdown.
        controller.restart().resume();
        TestBackend.settle();
        activity.chatInputText.setText("After");
        send(activity);
        assertTrue(last(activity).complete && !last(activity).failed);
        assertTrue(last(activity).text.contains("This thread now holds 4 messages"));
    }

    @Test
    public void reviewIsAskedForAfterEightMessages() throws Exception {
        ChatActivity activity = openChat("chat-review", "One");
        // Three sends give 6 entries and no review request; the fourth send makes 8 and sets
        // reviewRequested.
        for (String text : new String[] {"Two", "Three", "Four"}) {
            send(activity);
            assertFalse(activity.reviewRequested);
            activity.chatInputText.setText(text);
        }
        send(activity);
        assertEquals(8, activity.messages.size());
        assertTrue(activity.reviewRequested);
        TestBackend.settle();
        // Requesting the review starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedPlanCheckClosesChat() throws Exception {
        TestBackend.signInDeveloper("chat-plan", "secret");
        // Overwriting the stored password after sign-in makes the start-up plan check fail, which
        // closes the chat with an "error" toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("password", "changed").putString("userId", "chat-plan").commit();
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chatIntent("Hello")).setup().get();
        TestBackend.settle();

        assertTrue(activity.isFinishing());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }
}
