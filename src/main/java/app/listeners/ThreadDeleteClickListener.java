/*
 * Deletes a saved chat thread once the user confirms the dialog, and only for action 0. It shows
 * progress, builds a DELETE request carrying the thread id as a query parameter, and runs it on a
 * new background thread through LoadOrDeleteTask with code 9. The HTTP client is a static field on
 * SavedFragment, created on first use and then reused.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

import store.dynamicapps.aimaven.SavedFragment;

public final class ThreadDeleteClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final ThreadClickListener threadListener;

   public ThreadDeleteClickListener(ThreadClickListener threadListener, int action) {
      this.action = action;
      this.threadListener = threadListener;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (this.action != 0) {
         return;
      }

      SavedChatsAdapter adapter = (this.threadListener).adapter;
      SavedFragment fragment = adapter.fragment;

      if (!(fragment.activityRef == null || fragment.activityRef.get() == null)) {
         // Progress is shown only when the fragment has a progress bar.
         if (fragment.activityRef != null && fragment.activityRef.get() != null && fragment.progressBar != null) {
            ((Activity) fragment.activityRef.get()).runOnUiThread(new UiUpdateTask(this, 0));
         }

         okhttp3.HttpUrl.Builder urlBuilder = okhttp3.HttpUrl.get("https://api.chatapp.example/production/api/thread").newBuilder();
         // addQueryParameter percent-encodes the thread id into the URL.
         urlBuilder.addQueryParameter("threadId", ((this.threadListener).thread).threadId);
         okhttp3.HttpUrl url = urlBuilder.build();
         okhttp3.Request request;
         okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
         builder.url(url);
         builder.method("DELETE", okhttp3.internal.Util.EMPTY_REQUEST);

         request = builder.build();


         // Built once, with no read timeout and the API authenticator; later deletes reuse it, so
         // changes here affect every request sent through apiClient.
         if (SavedFragment.apiClient == null) {
            okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
            clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
            clientBuilder.authenticator(new ApiAuthenticator(fragment.activityRef.get()));
            SavedFragment.apiClient = clientBuilder.build();
         }
         // Runs the network call off the UI thread; the request and the dialog are both handed to
         // the task.
         new Thread(new LoadOrDeleteTask(this, request, dialog, 9)).start();
      }
   }
}
