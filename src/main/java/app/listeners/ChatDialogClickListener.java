/*
 * Handles the two buttons of the voice transcript dialog in ChatFragment, reaching the fragment
 * through the screen of a MultiActionClickListener, which must hold a ChatFragment or each cast
 * throws. Mode 0 first appends a space and the collected transcript to the chat input and moves
 * the cursor to the end. Both modes then leave recording mode: isRecording is cleared, the record
 * button gets its tint and radio_button_checked icon back, the live transcript view and
 * transcriptBuilder are emptied, the recognizer stops listening and the label returns to the
 * record prompt.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;

import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.R;

public final class ChatDialogClickListener implements DialogInterface.OnClickListener {

    public final MultiActionClickListener owner;

    public final int mode;

    public ChatDialogClickListener(MultiActionClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // This is when pressing use transcript/cancel dialog

        switch (this.mode) {
            // The transcript is read here, before transcriptBuilder is cleared below; swapping
            // those steps would append only a space.
            case 0:
                ((ChatFragment)owner.screen).chatInputText.setText(((ChatFragment)owner.screen).chatInputText.getText().toString() + " " + ((ChatFragment)owner.screen).transcriptBuilder.toString());

                ((ChatFragment)owner.screen).chatInputText.setSelection(((ChatFragment)owner.screen).chatInputText.getText().length());

                ((ChatFragment)owner.screen).isRecording = false;
                // This tint, icon and label match the not-recording branch of
                // ChatFragmentClickListener mode 3, and isRecording is false, so the next press on
                // the record button starts listening again.
                int color1 = Color.parseColor("#CC4343");
                ((ChatFragment)owner.screen).voiceRecordButton.setImageTintList(ColorStateList.valueOf(color1));

                ((ChatFragment)owner.screen).voiceTranscriptTextView.setText("");

                ((ChatFragment)owner.screen).voiceRecordButton.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(((ChatFragment)owner.screen).activityRef.get(), R.drawable.radio_button_checked));

                ((ChatFragment)owner.screen).transcriptBuilder.setLength(0);

                ((ChatFragment)owner.screen).speechRecognizer.stopListening();

                ((ChatFragment)owner.screen).recordLabel.setText("Press to record");
                break;
            // Any mode other than 0 drops the transcript: it runs the same reset without touching
            // the chat input.
            default:
                ((ChatFragment)owner.screen).isRecording = false;
                int color = Color.parseColor("#CC4343");
                ((ChatFragment)owner.screen).voiceRecordButton.setImageTintList(ColorStateList.valueOf(color));

                ((ChatFragment)owner.screen).voiceTranscriptTextView.setText("");

                ((ChatFragment)owner.screen).voiceRecordButton.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(((ChatFragment)owner.screen).activityRef.get(), R.drawable.radio_button_checked));

                ((ChatFragment)owner.screen).transcriptBuilder.setLength(0);

                ((ChatFragment)owner.screen).speechRecognizer.stopListening();
                ((ChatFragment)owner.screen).recordLabel.setText("Press to record");
        }
    }
}
