package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.ChatActivity;

/**
 * Dialog button handler that sends the latest message of the thread to the content moderation
 * endpoint.
 */
public final class ModerationClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final e.b_2 activity;

   public ModerationClickListener(e.b_2 dialogOwner, int action) {
      this.action = action;
      this.activity = dialogOwner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (this.action != 0) {
         ;
      } else {
         ChatActivity chat = ((ChatBinding) this.activity.b).chatActivity;
         // Index of the newest message; an empty list gives -1, and that is sent as is.
         int lastIndex = chat.messages.size() - 1;
         if (chat.activityRef != null && chat.activityRef.get() != null) {
            JSONObject obj = new JSONObject();

            // A failure to add a field is ignored and the body is sent with whatever fields were
            // added.
            try {
               obj.put("threadId", chat.threadId);
               obj.put("i", lastIndex);
            } catch (JSONException ignored) {
               ;
            }

            Pattern pattern = y8.s_2.c;
            y8.s_2 type = i5.e_2.M("application/json; charset=utf-8");
            y8.x_2 body = y8.x_2.a(obj.toString(), type);
            y8.t_2 builder = new y8.t_2();
            builder.a(TimeUnit.MILLISECONDS);
            // Every moderation call is authenticated with the current activity as context.
            builder.g = new ClientAuthenticator((Context) chat.activityRef.get());

            y8.u_2 client = new y8.u_2(builder);
            y8.w_2 builder2 = new y8.w_2();
            builder2.d("https://api.chatapp.example/production/api/content-moderation");
            builder2.c("POST", body);
            y8.w_2 request = builder2;

            client.a(request.a()).e(new ChatResponseHandler(chat, 1));
         }
      }


   }
}
