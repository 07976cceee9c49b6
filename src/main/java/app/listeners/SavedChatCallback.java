/*
 * Network callback for the saved-chats screen, and kind picks one of two requests. Kind 0 handles
 * a user lookup: a 200 reply with userId and providerId stores both in the fragment's preferences
 * and posts DispatchRunnable mode 6. A failure, another status or bad JSON removes both keys and
 * launches SignInActivity through the fragment's launcher. Any other kind loads the chat list:
 * each JSON entry becomes a SavedChat added to the fragment's chats list. LoadingHider posts then
 * hide the spinner, and kind 2 also refreshes the adapter.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.SavedFragment;
import store.dynamicapps.aimaven.SignInActivity;

public final class SavedChatCallback implements okhttp3.Callback {

    public final SavedFragment fragment;
    public final int kind;

    public SavedChatCallback(final SavedFragment fragment, final int callbackType) {
        this.kind = callbackType;
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(final okhttp3.Call call, final IOException e) {
        switch (this.kind) {
            case 0:
                // Both keys are removed together so no half of the id pair is left stored when
                // sign-in opens.
                final SharedPreferences local = this.fragment.prefs;
                if (local != null) {
                    final SharedPreferences.Editor editor = local.edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    editor.apply();
                }
                final Reference weak = this.fragment.activityRef;
                final Activity activity = weak != null ? (Activity) weak.get() : null;
                // Sign-in launches only if the activity is still alive and a launcher exists;
                // otherwise the ids are just cleared.
                if (activity != null && this.fragment.signInLauncher != null) {
                    final Intent intent = new Intent(activity, SignInActivity.class);
                    this.fragment.signInLauncher.launch(intent);
                }
                return;
            default:
                // A failed list request only hides the spinner and leaves the chats list as it
                // was.
                if (this.fragment.activityRef != null && this.fragment.activityRef.get() != null) {
                    ((Activity) this.fragment.activityRef.get()).runOnUiThread(new LoadingHider(this, 0));
                }
                return;
        }
    }

    @Override
    public final void onResponse(final okhttp3.Call call, final okhttp3.Response response) throws IOException {
        // The body is read once: string() consumes it on the 200 paths, while the other status
        // paths close the response without reading it.
        final okhttp3.ResponseBody responseBody = response.body();
        final int code = response.code();
        switch (this.kind) {
            case 0:
                if (code == 200) {
                    try {
                        // getString throws JSONException if either key is missing, which leads to
                        // the same clearing and sign-in path as a non-200 reply.
                        final String body = responseBody.string();
                        final JSONObject jsonObject = new JSONObject(body);
                        final String userId = jsonObject.getString("userId");
                        final String providerId = jsonObject.getString("providerId");
                        final SharedPreferences local = this.fragment.prefs;
                        final SharedPreferences.Editor editor = local.edit();
                        editor.putString("userId", userId);
                        editor.putString("providerId", providerId);
                        editor.apply();
                        final Reference weak = this.fragment.activityRef;
                        if (weak != null && weak.get() != null) {
                            ((Activity) this.fragment.activityRef.get()).runOnUiThread(new DispatchRunnable(this, 6));
                        }
                    } catch (JSONException e) {
                        final SharedPreferences local = this.fragment.prefs;
                        if (local != null) {
                            final SharedPreferences.Editor editor = local.edit();
                            editor.remove("userId");
                            editor.remove("providerId");
                            editor.apply();
                        }
                        final Reference weak = this.fragment.activityRef;
                        Activity ctx = weak != null ? (Activity) weak.get() : null;
                        if (ctx != null && this.fragment.signInLauncher != null) {
                            final Intent intent = new Intent(ctx, SignInActivity.class);
                            this.fragment.signInLauncher.launch(intent);
                        }
                    }
                } else {
                    response.close();
                    final SharedPreferences local = this.fragment.prefs;
                    if (local != null) {
                        final SharedPreferences.Editor editor = local.edit();
                        editor.remove("userId");
                        editor.remove("providerId");
                        editor.apply();
                    }
                    final Reference weak = this.fragment.activityRef;
                    final Activity activity = weak != null ? (Activity) weak.get() : null;
                    if (activity != null && this.fragment.signInLauncher != null) {
                        final Intent intent = new Intent(activity, SignInActivity.class);
                        this.fragment.signInLauncher.launch(intent);
                    }
                }
                return;
            default:
                // With no chats list, nothing is parsed and no spinner update is posted.
                if (this.fragment.chats != null) {
                    if (code == 200) {
                        try {
                            final String body = responseBody.string();
                            JSONArray data = new JSONArray(body);
                            final int len = data.length();
                            // Entries are appended to what the list already holds, and each gets a
                            // new random UUID, so a threadId loaded twice becomes two SavedChat
                            // objects with different ids.
                            for (int j = 0; j < len; j++) {
                                JSONObject chat = data.getJSONObject(j);
                                final String threadId = chat.getString("threadId");
                                final String lastActivity = chat.getString("lastActivity");
                                final String title = chat.getString("title");
                                final UUID id = UUID.randomUUID();
                                final SavedChat savedChat = new SavedChat(threadId, lastActivity, title, id);
                                this.fragment.chats.add(savedChat);
                            }
                        } catch (JSONException e) {
                            // A parse error stops the loop partway, keeps the entries already
                            // added and posts a spinner hide.
                            final Reference weak = this.fragment.activityRef;
                            if (weak != null && weak.get() != null && this.fragment.progressBar != null) {
                                ((Activity) this.fragment.activityRef.get()).runOnUiThread(new LoadingHider(this, 1));
                            }
                        }
                        // This step runs after the try even when parsing failed, so the adapter
                        // refresh shows whatever was added before the error.
                        final Reference weak = this.fragment.activityRef;
                        if (weak != null && weak.get() != null && this.fragment.chatsAdapter != null && this.fragment.progressBar != null) {
                            // The adapter is refreshed only if isAdded(); otherwise the spinner
                            // stays visible.
                            if (this.fragment.isAdded()) {
                                ((Activity) this.fragment.activityRef.get()).runOnUiThread(new LoadingHider(this, 2));
                            }
                        }
                    } else {
                        // A non-200 reply closes the response without reading the body and only
                        // hides the spinner.
                        response.close();
                        final Reference weak = this.fragment.activityRef;
                        if (weak != null && weak.get() != null && this.fragment.progressBar != null) {
                            ((Activity) this.fragment.activityRef.get()).runOnUiThread(new LoadingHider(this, 3));
                        }
                    }
                }
                return;
        }
    }
}
