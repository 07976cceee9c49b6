/*
 * Binds chat messages into a RecyclerView. Each message gets one of two row layouts, and
 * assistant-side rows show a loading state, an error, markdown text or a generated image, plus
 * action buttons that match the message's state. Rows are created in onCreateViewHolder and filled
 * in onBindViewHolder. Their buttons get listener objects that carry this adapter and an action
 * code. playAudio and stopAudio share one MediaPlayer kept on the activity and keep isPlaying and
 * currentHolder in step with it. UI work posted through the activity's activityRef is skipped when
 * that reference is empty.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * Holds ChatMessage objects; every method here casts elements to ChatMessage, so any other
     * element type throws ClassCastException on bind or id lookup.
     */
    public final List messages;
    public final ChatActivity activity;

    /**
     * Set true only after playAudio gets through start without an exception; playAudio's failure
     * path and stopAudio set it back to false.
     */
    public boolean isPlaying = false;
    /**
     * The row whose audio playAudio last started; stopAudio clears it.
     */
    public EntityMessageViewHolder currentHolder = null;

    public ChatMessageAdapter(ChatActivity activity, ArrayList messages) {
        super();
        this.activity = activity;
        this.messages = messages;
        // Stable ids let RecyclerView match rows across data changes by getItemId instead of by
        // position.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    @Override
    public final long getItemId(int position) {
        ChatMessage msg = (ChatMessage) messages.get(position);
        // The id comes from the message id's hash, so msg.id must be non-null or this throws
        // NullPointerException.
        return msg.id.hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        ChatMessage message = (ChatMessage) messages.get(position);
        // Entity messages use view type 0 and all others type 1; onCreateViewHolder and
        // onBindViewHolder branch on these same two codes.
        return message.isEntity ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage item = (ChatMessage) messages.get(position);

        int viewType = getItemViewType(position);
        TextView captionText;
        if (viewType == 0) {
            EntityMessageViewHolder vh = (EntityMessageViewHolder) holder;
            // Recycled holders keep their previous visibility, so the download button is hidden
            // first and shown again only for a completed image message further down.
            vh.downloadButton.setVisibility(View.GONE);
            // A loading message skips the state and action block below; it is only bound, with
            // message text and error hidden.
            if (item.loading) {
                vh.errorText.setVisibility(View.GONE);
                vh.bind(item);
                vh.messageText.setVisibility(View.GONE);
            } else {
                if (item.failed) {
                    String caption = item.errorMessage;

                    // Error texts of zero or one character count as missing: a null or "x" caption
                    // shows "Error", while "Timeout" is shown as is.
                    if (caption == null || caption.length() <= 1) {
                        caption = "Error";
                    } else {
                        caption = item.errorMessage;
                    }

                    vh.messageText.setVisibility(View.GONE);
                    vh.errorText.setVisibility(View.VISIBLE);
                    vh.errorText.setText(caption);
                    vh.playButton.setVisibility(View.GONE);
                } else {
                    io.noties.markwon.Markwon md = this.activity.markdownRenderer;
                    String data = item.text;
                    // The markdown is parsed here even for image messages, which never display it.
                    Spanned message = md.toMarkdown(data);
                    // Every optional view is hidden first so a recycled row starts blank; the
                    // branches below show only what this message needs.
                    vh.messageText.setVisibility(View.GONE);
                    vh.playButton.setVisibility(View.GONE);
                    vh.audioButton.setVisibility(View.GONE);
                    vh.menuButton.setVisibility(View.GONE);
                    vh.errorText.setVisibility(View.GONE);
                    // A complete type 7 message shows the image at item.imageUrl instead of text,
                    // with the menu button and an image click listener using action code 0.
                    if (item.complete && item.type == 7) {
                        vh.messageText.setVisibility(View.GONE);

                        // Glide starts only while the activity reference holds an activity;
                        // otherwise the image view is still shown, but nothing new is loaded into
                        // it.
                        if (this.activity.activityRef != null && this.activity.activityRef.get() != null) {
                            com.bumptech.glide.Glide.with((Context) this.activity.activityRef.get())
                                    .load(item.imageUrl).into(vh.imageView);
                        }

                        vh.imageView.setVisibility(View.VISIBLE);
                        vh.menuButton.setVisibility(View.VISIBLE);
                        vh.imageView.setOnClickListener(new ImageClickListener(this, item, 0));
                    } else {
                        vh.imageView.setVisibility(View.GONE);
                        // A hidden message keeps its text view gone, and the parsed markdown is
                        // not used.
                        if (!item.hidden) {
                            vh.messageText.setVisibility(View.VISIBLE);
                            vh.messageText.setText(message);
                        }
                    }
                }

                vh.bind(item);

                // Actions are offered only when a message is complete, not pending and not failed;
                // in any other state this block shows no buttons.
                if (item.complete && !item.pending && !item.failed) {
                    vh.errorText.setVisibility(View.GONE);
                    // Image messages get the download button, wired with action code 1, instead of
                    // text and audio actions.
                    if (item.type == 7) {
                        vh.messageText.setVisibility(View.GONE);
                        vh.actionsLayout.setVisibility(View.VISIBLE);
                        vh.playButton.setVisibility(View.GONE);
                        vh.audioButton.setVisibility(View.GONE);
                        vh.downloadButton.setVisibility(View.VISIBLE);
                        vh.downloadButton.setOnClickListener(new ImageClickListener(this, item, 1));
                    } else {
                        // Without canRegenerate the audio and play buttons stay hidden, though
                        // their click listeners below are still set.
                        if (item.canRegenerate) {
                            vh.actionsLayout.setVisibility(View.VISIBLE);
                            vh.errorText.setVisibility(View.GONE);
                            vh.audioButton.setVisibility(View.VISIBLE);
                            String txt = item.text;
                            // Playback is offered only for non-null text under 2000 characters:
                            // 1999 characters shows the play button, 2000 hides it.
                            if (txt != null && txt.length() < 2000) {
                                vh.playButton.setVisibility(View.VISIBLE);
                            } else {
                                vh.playButton.setVisibility(View.GONE);
                            }
                            vh.menuButton.setVisibility(View.VISIBLE);
                            vh.messageText.setVisibility(View.VISIBLE);

                            // Requests an in-app review only while reviewRequested is false, the
                            // activity holds exactly 8 messages, and the message that
                            // util.Helpers.getFromEnd returns for offset 1 has type 10.
                            if (!activity.reviewRequested && activity.messages != null && activity.messages.size() == 8) {
                                ChatMessage messageReview = (ChatMessage) util.Helpers.getFromEnd(activity.messages, 1);
                                if (messageReview.type == 10) {
                                    ChatActivity chat = this.activity;

                                    Activity origin =
                                            chat.activityRef != null
                                                    ? (Activity) chat.activityRef.get()
                                                    : null;

                                    if (origin != null && chat.reviewManager != null) {
                                        ArrayList list = activity.messages;

                                        if (list != null && list.size() == 8) {
                                            // The flag is set before the request starts, so
                                            // rebinding this row while the review flow is pending
                                            // cannot start a second request.
                                            activity.reviewRequested = true;

                                            // requestReviewFlow returns a Task that completes
                                            // asynchronously; ReviewCompleteListener receives the
                                            // result along with the activity.
                                            Task reviewTask = activity.reviewManager.requestReviewFlow();

                                            ChatActivity reviewChat = this.activity;

                                            reviewTask.addOnCompleteListener(new ReviewCompleteListener(reviewChat));
                                        }
                                    }
                                }
                            }
                        }

                        // Both listeners take the holder so they can act on this row; the play
                        // listener also gets the message and action code 2.
                        vh.audioButton.setOnClickListener(new MultiActionClickListener(3, this, holder));
                        vh.playButton.setOnClickListener(new RecordButtonClickListener(this, holder, item, 2));
                    }

                    // Every completed, non-failed entity message, whether text or image, gets the
                    // menu listener with action code 5.
                    vh.menuButton.setOnClickListener(new ReportOrBackClickListener(this, 5));
                }
            }

            // Each branch stores its caption view here so the single setText at the end covers
            // either layout.
            captionText = vh.captionText;
        } else {
            UserMessageViewHolder vh = (UserMessageViewHolder) holder;
            // Recycled user rows may have shown an image, so the image view starts hidden; no
            // branch here shows it directly.
            vh.userImage.setVisibility(View.GONE);
            String text;
            // Type 11 joins the file name, document context and message text into one block, with
            // the last two parts prefixed "Document context: " and "Message: ".
            if (item.type == 11) {
                vh.userImage.setVisibility(View.GONE);
                text = item.fileName
                        + "\nDocument context: "
                        + item.documentContext
                        + "\nMessage: "
                        + item.text;

                vh.messageText.setOnLongClickListener(
                        new ChatLongClickListener(this, item, 1)
                );
            } else if (item.type == 9) {
                // A local uri takes priority over a remote imageUrl; with neither,
                // HolderUiRunnable with code 0 runs for the holder. Each path is posted to the UI
                // thread and skipped if the activity reference is empty.
                if (item.uri != null) {
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(
                                new LoadOrDeleteTask(this, item.uri, holder, 5)
                        );
                    }
                } else if (item.imageUrl != null) {
                    if (activity.activityRef != null && activity.activityRef.get() != null) {
                        ((Activity) activity.activityRef.get()).runOnUiThread(
                                new LoadOrDeleteTask(this, item.imageUrl, holder, 6)
                        );
                    }
                } else if (activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(
                            new HolderUiRunnable(holder, 0)
                    );
                }

                text = item.text;
                vh.messageText.setOnLongClickListener(
                        new ChatLongClickListener(this, item, 2)
                );
            } else if (item.type == 7) {
                vh.userImage.setVisibility(View.GONE);
                String params = item.imageParameters;
                text = "Image parameters:\n";
                // If the model is neither dall-e-2 nor dall-e-3, only this header remains as the
                // text.
                try {
                    JSONObject json = new JSONObject(params);
                    String model = json.getString("model");
                    if (model.equalsIgnoreCase("dall-e-2")) {
                        text = "Image parameters:\nModel: DALL·E 2\n"
                                + "Size: " + json.getString("size")
                                + "\nPrompt: " + json.getString("prompt");
                    } else if (model.equalsIgnoreCase("dall-e-3")) {
                        // Any quality other than "standard" is shown as "High Definition", and any
                        // style other than "vivid" is shown as "Natural"; for example, quality
                        // "hd" and style "natural" give those two labels.
                        String quality = json.getString("quality").equalsIgnoreCase("standard")
                                ? "Standard" : "High Definition";
                        String style = json.getString("style").equalsIgnoreCase("vivid")
                                ? "Vivid" : "Natural";
                        text = "Image parameters:\nModel: DALL·E 3\n"
                                + "Size: " + json.getString("size")
                                + "\nQuality: " + quality
                                + "\nStyle: " + style
                                + "\nPrompt: " + json.getString("prompt");
                    }
                    // A long press passes the raw parameter JSON, not the formatted text, to
                    // ClipboardPromptCopier with code 0; this listener is attached only when
                    // parsing succeeds.
                    vh.messageText.setOnLongClickListener(
                            new ClipboardPromptCopier(this, params, 0)
                    );
                } catch (JSONException e) {
                    // A missing key or malformed JSON falls back to the message's plain text.
                    text = item.text;
                }
            } else if (item.type == 8) {
                vh.userImage.setVisibility(View.GONE);
                text = "Sound to text:\n" + item.fileName;
                // Setting a listener here replaces whatever long-click listener the recycled view
                // had from an earlier row.
                vh.messageText.setOnLongClickListener(
                        new NoOpLongClickListener()
                );
            } else if (item.type == 12) {
                vh.messageText.setVisibility(View.VISIBLE);
                String voice = item.voice;
                String model = item.model;
                String content = item.text;
                // content.toString() requires item.text to be non-null; a null text throws
                // NullPointerException during bind.
                text = "Text-to-speech:\n"
                        + "Text: " + content.toString()
                        + "\nVoice: " + voice
                        + "\nModel: " + model;

                vh.timestamp.setText(item.caption);
                vh.messageText.setOnLongClickListener(
                        new ChatLongClickListener(this, item, 0)
                );
            } else {
                vh.userImage.setVisibility(View.GONE);
                text = item.text;
                // Unlike the other branches, this listener receives the holder instead of the
                // message.
                vh.messageText.setOnLongClickListener(
                        new ClipboardPromptCopier(this, holder, 1)
                );
            }

            vh.messageText.setVisibility(View.VISIBLE);

            io.noties.markwon.Markwon renderer = this.activity.markdownRenderer;
            TextView target = vh.messageText;
            // Markwon parses the text and sets the result on the view in one call.
            renderer.setMarkdown(target, text);

            captionText = vh.timestamp;
        }

        // Sets the caption on whichever view was chosen above: the entity caption or the user
        // timestamp.
        captionText.setText(item.caption);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the context from activityRef, so that reference must be set and hold a
        // live activity when rows are created; otherwise this throws.
        ChatActivity chat = this.activity;
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from((Context) chat.activityRef.get())
                    .inflate(R.layout.entity_message, parent, false);
            // Entity holders also receive the activity; user holders need only the view.
            return new EntityMessageViewHolder(chat, view);
        } else {
            view = LayoutInflater.from((Context) chat.activityRef.get())
                    .inflate(R.layout.user_message, parent, false);
            return new UserMessageViewHolder(view);
        }
    }

    /**
     * Plays audioUrl for the given row, reusing the activity's MediaPlayer when one exists.
     * prepare() is synchronous, so this call blocks the calling thread until the player is ready.
     */
    public final void playAudio(String audioUrl, EntityMessageViewHolder holder) {
        try {
            // The holder is recorded first, so currentHolder points at this row even when playback
            // then fails.
            this.currentHolder = holder;
            MediaPlayer player = activity.mediaPlayer;
            // Audio attributes are set only when a new player is created here.
            if (player == null) {
                activity.mediaPlayer = new MediaPlayer();
                player = activity.mediaPlayer;

                AudioAttributes audioAttributes = (new AudioAttributes.Builder())
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build();

                player.setAudioAttributes(audioAttributes);
                activity.mediaPlayer.setDataSource(audioUrl);
                activity.mediaPlayer.prepare();
            } else {
                player.stop();
                // a stopped player only accepts a new source after a reset
                player.reset();
                activity.mediaPlayer.setDataSource(audioUrl);
                activity.mediaPlayer.prepare();
            }

            activity.mediaPlayer.start();
            // The completion listener is attached after start and carries this adapter and the
            // holder.
            activity.mediaPlayer.setOnCompletionListener(
                    new PlaybackCompletionListener(this, holder)
            );

            // runOnUiThread runs the row update with code 2 at once if already on the UI thread,
            // and otherwise queues it there.
            if (activity.activityRef != null && activity.activityRef.get() != null) {
                ((Activity) activity.activityRef.get()).runOnUiThread(
                        new UiStateUpdater(holder, 2)
                );
            }

            // Reached only if every step above succeeded.
            this.isPlaying = true;
        } catch (Exception e) {
            // Nothing plays, so the row shows stopped again and a next tap plays anew, with a new
            // player in place of the one that failed.
            this.isPlaying = false;
            if (activity.mediaPlayer != null) {
                activity.mediaPlayer.release();
                activity.mediaPlayer = null;
            }
            // When the activity reference is live, posts the row update with code 1 and an
            // activity-level action with code 23.
            if (activity.activityRef != null && activity.activityRef.get() != null) {
                ((Activity) activity.activityRef.get()).runOnUiThread(new UiStateUpdater(holder, 1));
                ((Activity) activity.activityRef.get()).runOnUiThread(
                        new UiActionRunnable(this, 23)
                );
            }
        }
    }

    /**
     * Stops and releases the shared player, resets isPlaying and currentHolder, and refreshes the
     * activity.
     */
    public final void stopAudio(EntityMessageViewHolder holder) {
        MediaPlayer player = activity.mediaPlayer;
        if (player != null) {
            // release() frees the player after stop; nulling the field makes the next playAudio
            // take its create path.
            player.stop();
            activity.mediaPlayer.release();
            activity.mediaPlayer = null;
        }

        this.isPlaying = false;

        if (activity.activityRef != null && activity.activityRef.get() != null) {
            ((Activity) activity.activityRef.get()).runOnUiThread(new UiStateUpdater(holder, 1));
        }

        // refreshUi runs directly on whatever thread calls stopAudio, unlike the row update posted
        // above.
        activity.refreshUi();
        this.currentHolder = null;
        // Each call creates a new single-thread executor to run DelayedTask with code 21.
        Executors.newSingleThreadExecutor().execute(
                new app.tasks.DelayedTask(this, 21)
        );
    }
}
