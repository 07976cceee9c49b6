/*
 * Handles the confirm button of a dialog raised from the chat message list. For action 0 it sends
 * the current thread id and the last message index as a JSON POST; any other action does nothing.
 * The call is enqueued, so OkHttp runs it off the calling thread and passes the result to
 * ChatResponseHandler with code 1.
 */
package app.listeners;

import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.ChatActivity;

public final class ModerationClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final ReportOrBackClickListener owner;

   public ModerationClickListener(ReportOrBackClickListener owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (this.action != 0) {
         ;
      } else {
         ChatActivity chat = ((ChatMessageAdapter) this.owner.target).activity;
         // Index of the last message, e.g. 4 when the list holds five entries and -1 when it is
         // empty.
         int lastIndex = chat.messages.size() - 1;
         if (chat.activityRef != null && chat.activityRef.get() != null) {
            JSONObject json = new JSONObject();

            try {
               json.put("threadId", chat.threadId);
               json.put("i", lastIndex);
            } catch (JSONException ignored) {
               ;
            }

            okhttp3.MediaType type = okhttp3.MediaType.get("application/json; charset=utf-8");
            okhttp3.RequestBody body = okhttp3.RequestBody.create(json.toString(), type);
            okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
            // A read timeout of 0 disables OkHttp's read timeout, so the call waits for the
            // response however long it takes. The authenticator answers authentication challenges.
            clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
            clientBuilder.authenticator(new ApiAuthenticator(chat.activityRef.get()));

            okhttp3.OkHttpClient client = clientBuilder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url("https://api.chatapp.example/production/api/content-moderation");
            requestBuilder.method("POST", body);
            okhttp3.Request.Builder request = requestBuilder;

            client.newCall(request.build()).enqueue(new ChatResponseHandler(chat, 1));
         }
      }


   }
}
