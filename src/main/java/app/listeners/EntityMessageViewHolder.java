package app.listeners;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.holders.ItemHolder;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;

/**
 * Holds the views of an assistant ("entity") row of the chat list, inflated from entity_message.
 * playButton reads the reply aloud and loadingIndicator stands in for it while the speech is
 * fetched.
 */
public final class EntityMessageViewHolder extends ItemHolder {
    // The end of the reply progress; a step never lets the value pass it.
    public static final int progressLimit = 100;

    public final ChatActivity activity;
    public final TextView messageText;
    public final TextView errorText;
    public final TextView statusView;
    public final TextView captionText;
    public final ImageView imageView;
    public final CircularProgressIndicator progressIndicator;
    public final View actionsLayout;
    public final ImageButton audioButton;
    public final ImageButton playButton;
    public final ProgressBar loadingIndicator;
    public final ImageButton downloadButton;
    public final ImageButton menuButton;
    // How far the reply progress has advanced, kept between binds of the same row.
    public int progressValue = 0;

    /**
     * Each view is looked up once here so binds do no lookups; an id missing from entity_message
     * leaves its field null.
     */
    public EntityMessageViewHolder(ChatActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        messageText = itemView.findViewById(R.id.entity_text);
        errorText = itemView.findViewById(R.id.entity_error);
        statusView = itemView.findViewById(R.id.entity_status);
        captionText = itemView.findViewById(R.id.entity_caption);
        imageView = itemView.findViewById(R.id.entity_image);
        progressIndicator = itemView.findViewById(R.id.entity_progress);
        actionsLayout = itemView.findViewById(R.id.entity_actions);
        audioButton = itemView.findViewById(R.id.entity_audio_button);
        // The read-aloud button is the view with id entity_record_button; audioButton is a
        // separate view.
        playButton = itemView.findViewById(R.id.entity_record_button);
        loadingIndicator = itemView.findViewById(R.id.entity_audio_loading);
        downloadButton = itemView.findViewById(R.id.entity_download_button);
        menuButton = itemView.findViewById(R.id.entity_menu_button);
        // Set once per holder so progressValue and progressLimit share the indicator's 0 to 100
        // scale.
        progressIndicator.setMax(progressLimit);
    }

    /**
     * Shows the progress of the reply: each bind of an unfinished reply advances it one step, and a
     * finished or failed reply clears it. The actions stay hidden until the adapter shows them for a
     * finished reply.
     */
    public final void bind(ChatMessage item) {
        // Hidden first because a recycled row may still show the actions of an earlier finished
        // reply.
        actionsLayout.setVisibility(View.GONE);
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new ChatTaskRunnable(23, this, item));
    }
}
