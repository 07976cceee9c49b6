package app.listeners;

import android.net.Uri;

import java.util.UUID;

/**
 * One row of the chat list. isEntity marks an assistant ("entity") reply; a user message has it
 * false. type is the tool code the message was sent with (7 image generation, 8 sound to text,
 * 9 image analysis, 10 chat, 11 document analysis, 12 text to speech).
 */
public final class ChatMessage {
    public String text;
    public final UUID id;
    public final boolean isEntity;
    public int type;

    // The request was sent and the reply is awaited.
    public boolean pending;
    // The reply is still being produced; the row shows its progress only.
    public boolean loading;
    // The server reported work in progress; the row shows "being processed" with the timestamp.
    public boolean spinning;
    // The reply has ended, with or without an error.
    public boolean complete;
    public boolean failed;
    // The reply ended with the server's "stop" status.
    public boolean finished;

    public String errorMessage;
    public String timestamp;
    // The time shown under the bubble, as sent by the server for a stored thread.
    public String caption;
    public String assistantId;
    public String imageUrl;
    public String imageId;
    public String imageParameters;
    public String documentContext;
    public String fileName;
    public Uri uri;
    public String model;
    public String voice;
    // The address of the generated speech of a text-to-speech reply.
    public String url;
    // The user asked for real-time information with this message.
    public boolean realTime;
    public boolean hidden;
    public boolean canRegenerate = true;

    public ChatMessage(String text, boolean isEntity, UUID id) {
        this.text = text;
        this.isEntity = isEntity;
        this.id = id;
    }

    public ChatMessage(String text, UUID id, boolean realTime) {
        this(text, false, id);
        this.realTime = realTime;
    }

    // A file message of the user: sound to text.
    public ChatMessage(String text, String fileName, UUID id) {
        this(text, false, id);
        this.fileName = fileName;
        this.type = 8;
    }

    // A document question of the user, with the context it was asked in.
    public ChatMessage(String text, String fileName, String documentContext, UUID id) {
        this(text, false, id);
        this.fileName = fileName;
        this.documentContext = documentContext;
        this.type = 11;
    }

    // An image question of the user: a picked file (uri) or a web address (imageUrl).
    public ChatMessage(String text, String fileName, String imageUrl, UUID id, Uri uri) {
        this(text, false, id);
        this.fileName = fileName;
        this.imageUrl = imageUrl;
        this.uri = uri;
        this.type = 9;
    }

    // An image-generation message, user or assistant, carrying the parameters it was sent with.
    public ChatMessage(String text, String imageParameters, boolean isEntity, UUID id) {
        this(text, isEntity, id);
        this.imageParameters = imageParameters;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final void setSpinning(boolean spinning) {
        this.spinning = spinning;
    }

    public final void setComplete(boolean complete) {
        this.complete = complete;
    }

    public final void setFailed(boolean failed) {
        this.failed = failed;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }
}
