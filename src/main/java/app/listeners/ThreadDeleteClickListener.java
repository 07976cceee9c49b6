package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

import store.dynamicapps.aimaven.SavedFragment;

/**
 * Confirm handler that deletes a saved thread from the server.
 */
public final class ThreadDeleteClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final ThreadClickListener activity;

   public ThreadDeleteClickListener(ThreadClickListener adapter, int action) {
      this.action = action;
      this.activity = adapter;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (this.action != 0) {
         return;
      }

      SavedChatsAdapter adapter = (this.activity).owner;
      SavedFragment activity = adapter.fragment;

      // A detached fragment (no context) makes the whole delete a no-op.
      if (!(activity.contextRef == null || activity.contextRef.get() == null)) {
         if (activity.contextRef != null && activity.contextRef.get() != null && activity.progressBar != null) {
            ((Activity) activity.contextRef.get()).runOnUiThread(new UiUpdateTask(this, 0));
         }

         // The thread id goes in the query string, so it is URL-encoded rather than sent in a
         // body.
         y8.p urlBuilder = y8.q_2.g("https://api.chatapp.example/production/api/thread").f();
         urlBuilder.a("threadId", ((this.activity).thread).threadId);
         y8.q_2 url = urlBuilder.b();
         p6.b_2 request;
         y8.w_2 builder = new y8.w_2();
         builder.a = url;
         builder.c("DELETE", z8.b_2.d);

         request = builder.a();


         // The HTTP client is built once, stored statically, and reused by later deletes.
         if (SavedFragment.apiClient == null) {
            y8.t_2 clientBuilder = new y8.t_2();
            clientBuilder.a(TimeUnit.MILLISECONDS);
            clientBuilder.g = new ClientAuthenticator((Context) activity.contextRef.get());
            SavedFragment.apiClient = new y8.u_2(clientBuilder);
         }
         // The request runs on a new thread so the network call stays off the UI thread.
         new Thread(new androidx.emoji2.text.l_2(this, request, dialog, 9)).start();
      }
   }
}
