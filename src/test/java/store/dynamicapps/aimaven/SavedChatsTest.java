/*
 * Exercises the Saved tab end to end against the test backend. It covers listing an account's
 * chats newest first, an empty list, sending a user whose stored credentials fail back to sign-in,
 * pull to refresh, opening a chat whose history mixes every message kind, and deleting with
 * confirmation. Chats are seeded through thread and chat, which build the backend's JSON. Screens
 * are reached by tapping as a user would, with TestBackend.settle after each step so answers
 * arrive before the checks. Rows are read through row, which forces a layout so the RecyclerView
 * has bound view holders to inspect.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedChatsTest {

    /**
     * Builds one stored message as JSON with status finished and a fixed time. extra is pasted in
     * raw after the time field, so it must be empty or start with a comma, as in
     * ",\"assistantId\":\"a1\"". role and content are not escaped, so they must hold no quotes or
     * backslashes.
     */
    private static String chat(String role, String content, String extra) {
        return "{\"role\":\"" + role + "\",\"content\":\"" + content + "\",\"status\":\"finished\","
                + "\"time\":\"2025-01-02T03:04:05Z\"" + extra + "}";
    }

    /**
     * Joins the messages into a JSON array and stores it under the user and title. The returned
     * value is the thread id that the app later passes as the "threadId" extra.
     */
    private static String thread(String user, String title, String... messages) throws Exception {
        return TestBackend.get().addThread(user, title, "[" + String.join(",", messages) + "]");
    }

    /** The main screen with its Saved tab open, as the user opens it. */
    private static SavedFragment openSavedTab() throws Exception {
        // Settling before the tab switch lets the main screen's startup requests finish first.
        // Settling after it lets the Saved tab's list request answer, so the returned fragment
        // already holds its rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        main.tabLayout.getTabAt(1).select();
        TestBackend.settle();
        return (SavedFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
    }

    /**
     * Under Robolectric a RecyclerView binds no rows until it is measured and laid out. This lays
     * the list out at 1080 by 8000 pixels, tall enough for every row these tests ask for, before
     * looking the holder up. A position outside the laid-out area would give null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void savedTabListsTheAccountsChats() throws Exception {
        TestBackend.signInDeveloper("saver", "secret");
        thread("saver", "Trip to Rome", chat("user", "Trip to Rome", ""), chat("assistant", "Plan", ""));
        // The short pause gives the second thread a later creation time, which is what puts it
        // first in the list checked below.
        Thread.sleep(5);
        thread("saver", "Bread recipe", chat("user", "Bread recipe", ""), chat("assistant", "Flour", ""));

        SavedFragment saved = openSavedTab();

        assertNotNull(saved.prefs.getString("userId", null));
        assertEquals(2, saved.chatsAdapter.getItemCount());
        RecyclerView.ViewHolder first = row(saved.chatsRecyclerView, 0);
        // Positions are shown 1-based with a trailing dot, and the newest chat, "Bread recipe",
        // comes first.
        assertEquals("1.", text(first, R.id.saved_chat_position));
        assertEquals("Bread recipe", text(first, R.id.saved_chat_title));
        assertTrue(text(first, R.id.saved_chat_date).matches("\\d{4}-\\d\\d-\\d\\dT.*"));
        assertEquals("Trip to Rome", text(row(saved.chatsRecyclerView, 1), R.id.saved_chat_title));
        assertEquals(View.GONE, saved.progressBar.getVisibility());
    }

    @Test
    public void emptyAccountShowsNoRowsAndFailedLookupSendsToSignIn() throws Exception {
        TestBackend.signInDeveloper("nobody-saved", "secret");
        SavedFragment saved = openSavedTab();
        assertEquals(0, saved.chatsAdapter.getItemCount());
        assertEquals(View.GONE, saved.progressBar.getVisibility());

        // The account is no longer accepted by the time the Saved tab looks it up.
        TestBackend.signInDeveloper("revoked", "secret");
        // A second main screen is built after signing in as "revoked". The stored password is then
        // replaced with a wrong one, so the credentials the Saved tab sends when it is selected no
        // longer match.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        // Drains every activity start queued so far, including any made while the main screen was
        // built, so the check below sees only what the Saved tab starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the Saved tab starts counts
        }
        main.tabLayout.getTabAt(1).select();
        TestBackend.settle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The failed lookup must also remove the stored user id, not just leave the screen.
        assertNull(app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("userId", null));
    }

    @Test
    public void pullToRefreshLoadsTheListAgain() throws Exception {
        TestBackend.signInDeveloper("refresher", "secret");
        SavedFragment saved = openSavedTab();
        assertEquals(0, saved.chatsAdapter.getItemCount());

        // The thread is added after the first load, so it can only appear through the refresh.
        thread("refresher", "Later chat", chat("user", "Later chat", ""), chat("assistant", "Yes", ""));
        // A pull shows the spinner and calls the layout's refresh listener.
        saved.swipeRefreshLayout.setRefreshing(true);
        // Robolectric performs no swipe gesture. The test therefore reads SwipeRefreshLayout's
        // private listener field by reflection and calls the listener the fragment registered,
        // after turning the spinner on as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(saved.swipeRefreshLayout)).onRefresh();
        TestBackend.settle();

        assertEquals(1, saved.chatsAdapter.getItemCount());
        assertEquals("Later chat", text(row(saved.chatsRecyclerView, 0), R.id.saved_chat_title));
        assertFalse(saved.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void tappedChatOpensWithItsHistoryShownByType() throws Exception {
        TestBackend.signInDeveloper("historian", "secret");
        // Twelve messages, one request and reply pair per kind of history entry. The kinds are
        // plain text, a reply with an assistant id, image generation whose request holds its
        // parameters as an escaped JSON string, document analysis, sound to text with empty
        // content, image analysis, and text to speech whose reply holds the model and voice.
        String threadId = thread("historian", "Everything",
                chat("user", "Hello", ""),
                chat("assistant", "Hi there", ",\"assistantId\":\"a1\""),
                chat("user", "a red square", ",\"imageParameters\":\"{\\\"model\\\":\\\"dall-e-2\\\",\\\"size\\\":\\\"256x256\\\",\\\"prompt\\\":\\\"a red square\\\"}\""),
                chat("assistant", "https://uploads.example/files/img1.png", ",\"type\":\"image-generation\",\"imageId\":\"img1\",\"imageUrl\":\"https://uploads.example/files/img1.png\""),
                chat("user", "Summarise it", ",\"type\":\"text-analysis\",\"documentContext\":\"A report\",\"fileName\":\"report.pdf\""),
                chat("assistant", "It is short.", ""),
                chat("user", "", ",\"type\":\"sound-to-text\",\"fileName\":\"memo.wav\""),
                chat("assistant", "Transcript", ""),
                chat("user", "What is it?", ",\"type\":\"image-analysis\",\"imageUrl\":\"https://uploads.example/files/pic.png\""),
                chat("assistant", "A picture", ""),
                chat("user", "Read me", ""),
                chat("assistant", "Read me", ",\"type\":\"text-to-speech\",\"model\":\"tts-1\",\"voice\":\"nova\""));
        SavedFragment saved = openSavedTab();

        // Tapping the row must start the chat screen with this thread's id, and that same intent
        // is then used to build the chat screen.
        row(saved.chatsRecyclerView, 0).itemView.performClick();
        Intent open = shadowOf(saved.requireActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(threadId, open.getStringExtra("threadId"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        TestBackend.settle();

        // All twelve messages are kept, including the sound-to-text request whose content is
        // empty.
        assertEquals(12, chat.messages.size());
        RecyclerView list = chat.chatRecyclerView;
        assertEquals("Hello", text(row(list, 0), R.id.user_message));
        assertEquals("Hi there", text(row(list, 1), R.id.entity_text));
        // User rows are read from user_message and replies from entity_text. The image-generation
        // request is shown as a labelled summary of its parameters, with the model id turned into
        // a display name.
        assertEquals("Image parameters:\nModel: DALL·E 2\nSize: 256x256\nPrompt: a red square", text(row(list, 2), R.id.user_message));
        assertEquals(View.VISIBLE, row(list, 3).itemView.findViewById(R.id.entity_image).getVisibility());
        assertEquals("https://uploads.example/files/img1.png", chat.messages.get(3).imageUrl);
        assertEquals("report.pdf\nDocument context: A report\nMessage: Summarise it", text(row(list, 4), R.id.user_message));
        assertEquals("Sound to text:\nmemo.wav", text(row(list, 6), R.id.user_message));
        assertEquals(9, chat.messages.get(8).type);
        assertEquals("https://uploads.example/files/pic.png", chat.messages.get(8).imageUrl);
        // The voice and model on the user row at index 10 come from the reply at index 11, the
        // only message that carries them. The expected label therefore pairs the request with its
        // reply's details.
        assertEquals("Text-to-speech:\nText: Read me\nVoice: nova\nModel: tts-1", text(row(list, 10), R.id.user_message));
        assertEquals(View.GONE, chat.progressBar.getVisibility());
    }

    /**
     * The DELETE requests the backend received since the last call, each once (the app sends a
     * call without credentials first and again with them when the backend asks).
     */
    private static List<String> deletesSent() throws Exception {
        List<String> paths = new ArrayList<>();
        RecordedRequest request;
        // takeRequest returns null after 100 ms without a request, which ends the loop. Each call
        // therefore also drains requests left from earlier steps, such as loading the list.
        while ((request = TestBackend.get().takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
            if (request.getMethod().equals("DELETE") && !paths.contains(request.getPath())) {
                paths.add(request.getPath());
            }
        }
        return paths;
    }

    @Test
    public void deletingAChatAsksFirstThenRemovesItsRow() throws Exception {
        TestBackend.signInDeveloper("deleter", "secret");
        thread("deleter", "Keep me", chat("user", "Keep me", ""), chat("assistant", "Kept", ""));
        Thread.sleep(5);
        String gone = thread("deleter", "Delete me", chat("user", "Delete me", ""), chat("assistant", "Bye", ""));
        SavedFragment saved = openSavedTab();
        View delete = row(saved.chatsRecyclerView, 0).itemView.findViewById(R.id.deleteButton);
        // Drains the requests made while opening the tab, so the next call reports only the
        // delete.
        deletesSent();

        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete thread", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();

        // Exactly one DELETE is sent, for the confirmed thread, which is named by its id in the
        // query string.
        assertEquals(List.of("/production/api/thread?threadId=" + gone), deletesSent());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Row 0 was the newer "Delete me", so only the older chat remains.
        assertEquals(1, saved.chatsAdapter.getItemCount());
        assertEquals("Keep me", text(row(saved.chatsRecyclerView, 0), R.id.saved_chat_title));
    }

    @Test
    public void cancelKeepsTheChatAndAFailedDeleteSaysSo() throws Exception {
        TestBackend.signInDeveloper("half-deleter", "secret");
        thread("half-deleter", "Stay", chat("user", "Stay", ""), chat("assistant", "Ok", ""));
        SavedFragment saved = openSavedTab();
        View delete = row(saved.chatsRecyclerView, 0).itemView.findViewById(R.id.deleteButton);
        deletesSent();

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestBackend.settle();
        // Cancelling the dialog sends no DELETE and keeps the row.
        assertTrue(deletesSent().isEmpty());
        assertEquals(1, saved.chatsAdapter.getItemCount());

        // Two confirmations for the same chat: the second finds it already gone.
        delete.performClick();
        // Each click opens its own dialog, so two confirmations for the same chat exist at once.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        delete.performClick();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        // The second DELETE fails because the thread is already gone. The app reports the failure,
        // and the list stays empty rather than bringing the row back.
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved.chatsAdapter.getItemCount());
    }
}
