package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import store.dynamicapps.aimaven.DataControlsActivity;
import store.dynamicapps.aimaven.SavedFragment;

/**
 * One task type for several jobs; kind picks the branch. Kinds 5 and 6 run on the UI thread and
 * load a user message's image (a local uri or a remote url) into its row. Kinds 7 to 9 run on their
 * own thread: they send a delete request (7 chat history, 8 account, 9 one saved thread), post the
 * outcome to the UI thread and close the confirmation dialog.
 */
public final class LoadOrDeleteTask implements Runnable {
    public final int kind;
    public final Object owner;
    /**
     * payload is a Uri (kind 5), a url String (6) or an OkHttp Request (7 to 9).
     */
    public final Object payload;
    /**
     * extra is the row's UserMessageViewHolder (5, 6) or the confirmation dialog (7 to 9).
     */
    public final Object extra;

    public LoadOrDeleteTask(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                ChatMessageAdapter adapter = (ChatMessageAdapter) owner;
                UserMessageViewHolder holder = (UserMessageViewHolder) extra;
                // Glide is bound to the activity, so the load follows the activity's lifecycle.
                Glide.with((Context) adapter.activity.activityRef.get()).load((Uri) payload).into(holder.userImage);
                // Made visible because a recycled row may have the image hidden by
                // HolderUiRunnable.
                holder.userImage.setVisibility(View.VISIBLE);
                break;
            }
            case 6: {
                ChatMessageAdapter adapter = (ChatMessageAdapter) owner;
                UserMessageViewHolder holder = (UserMessageViewHolder) extra;
                Glide.with((Context) adapter.activity.activityRef.get()).load((String) payload).into(holder.userImage);
                holder.userImage.setVisibility(View.VISIBLE);
                break;
            }
            case 7: {
                // ChatToastRunnable: 0 cleared, 1 refused by the server, 2 no answer.
                ClearChatsClickListener listener = (ClearChatsClickListener) owner;
                DataControlsActivity activity = listener.holder.activity;
                int result;
                // A blocking call, so this kind must not run on the UI thread; try-with-resources
                // closes the response.
                try (Response response = DataControlsActivity.apiClient.newCall((Request) payload).execute()) {
                    // Only status 200 counts as success; any other code, including another 2xx, is
                    // a refusal.
                    result = response.code() == 200 ? 0 : 1;
                } catch (IOException e) {
                    result = 2;
                }
                // The spinner is turned off on every outcome, before the result is posted.
                DataControlsActivity.setLoading(activity, false);
                // With the activity gone no toast is shown, but the dialog below is still
                // cancelled.
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(new ChatToastRunnable(listener, result));
                }
                ((DialogInterface) extra).cancel();
                break;
            }
            case 8: {
                // Success shows the "deleted" dialog, whose OK signs out; a refusal shows the error
                // dialog (UiActionRunnable kind 25); no answer shows the failure toast.
                DeleteAccountClickListener listener = (DeleteAccountClickListener) owner;
                DataControlsActivity activity = listener.owner.activity;
                Runnable outcome;
                try (Response response = DataControlsActivity.apiClient.newCall((Request) payload).execute()) {
                    // Again only 200 succeeds; every other status shows the error dialog.
                    outcome = response.code() == 200 ? new DataControlsUpdater(listener, 0) : new UiActionRunnable(activity, 25);
                } catch (IOException e) {
                    outcome = new DataControlsUpdater(listener, 1);
                }
                DataControlsActivity.setLoading(activity, false);
                if (activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(outcome);
                }
                ((DialogInterface) extra).cancel();
                break;
            }
            case 9: {
                // UiUpdateTask 1 reports the delete and reloads the list, 2 reports a refusal, 3
                // hides the progress; MultiActionRunnable 3 reports no answer and closes the dialog.
                ThreadDeleteClickListener listener = (ThreadDeleteClickListener) owner;
                SavedFragment fragment = listener.threadListener.adapter.fragment;
                // Unlike kinds 7 and 8, the dialog is cancelled here only when an answer arrives.
                try (Response response = SavedFragment.apiClient.newCall((Request) payload).execute()) {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        ((Activity) fragment.activityRef.get()).runOnUiThread(new UiUpdateTask(listener, response.code() == 200 ? 1 : 2));
                        ((Activity) fragment.activityRef.get()).runOnUiThread(new UiUpdateTask(listener, 3));
                    }
                    ((DialogInterface) extra).cancel();
                } catch (IOException e) {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        ((Activity) fragment.activityRef.get()).runOnUiThread(new MultiActionRunnable(3, listener, extra));
                    }
                }
                break;
            }
        }
    }
}
