/*
 * Answers dialog button presses for ChatActivity's voice recording, reaching the activity through
 * the holder's screen field. Kind 0 keeps the spoken text by appending the transcript to the chat
 * input and then resets recording. Any other kind only resets, which discards the transcript.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;

public final class ChatResetClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final MultiActionClickListener holder;

    public ChatResetClickListener(MultiActionClickListener holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                TextView messageEditText = ((ChatActivity) this.holder.screen).chatInputText;
                ChatActivity activity = (ChatActivity) this.holder.screen;
                // The input and the transcript are joined by one space, so "Hi" and "there" give
                // "Hi there", and an empty input gives " there".
                messageEditText.setText(activity.chatInputText.getText().toString() + " " + activity.transcriptBuilder.toString());
                TextInputEditText editText = activity.chatInputText;
                // The cursor is placed after the last character of the combined text.
                editText.setSelection(editText.getText().length());
                // The reset that follows is the same on both paths: the recording flag goes off,
                // the red tint and checked-radio icon return, the live transcript view is emptied
                // and the label is reset.
                activity.isRecording = false;
                int red = Color.parseColor("#CC4343");
                activity.voiceRecordButton.setImageTintList(ColorStateList.valueOf(red));
                activity.voiceTranscriptTextView.setText("");
                activity.voiceRecordButton.setImageDrawable(activity.getDrawable(R.drawable.radio_button_checked));
                // The builder is cleared only after its text was copied into the input. Clearing
                // it first would append nothing.
                activity.transcriptBuilder.setLength(0);
                activity.speechRecognizer.stopListening();
                activity.recordLabel.setText("Press to record");
                break;
            default:
                activity = (ChatActivity) this.holder.screen;

                activity.isRecording = false;
                red = Color.parseColor("#CC4343");
                activity.voiceRecordButton.setImageTintList(ColorStateList.valueOf(red));
                activity.voiceTranscriptTextView.setText("");
                activity.voiceRecordButton.setImageDrawable(activity.getDrawable(R.drawable.radio_button_checked));
                activity.transcriptBuilder.setLength(0);
                activity.speechRecognizer.stopListening();
                activity.recordLabel.setText("Press to record");
                break;
        }
    }

}
