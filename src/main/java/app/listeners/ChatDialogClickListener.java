package app.listeners;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;

import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.R;

/**
 * Mode 0 adds the transcript to the input and resets recording; any other mode resets recording
 * and drops the transcript.
 */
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
            // A space is put before the transcript even when the input is empty.
            case 0:
                ((ChatFragment)owner.c).chatInputText.setText(((ChatFragment)owner.c).chatInputText.getText().toString() + " " + ((ChatFragment)owner.c).transcriptBuilder.toString());

                ((ChatFragment)owner.c).chatInputText.setSelection(((ChatFragment)owner.c).chatInputText.getText().length());

                ((ChatFragment)owner.c).isRecording = false;
                // Both modes reset the button to the idle red record look, matching the stop
                // branch of the voice button.
                int color1 = Color.parseColor("#CC4343");
                ((ChatFragment)owner.c).voiceRecordButton.setImageTintList(ColorStateList.valueOf(color1));

                ((ChatFragment)owner.c).voiceTranscriptTextView.setText("");

                ((ChatFragment)owner.c).voiceRecordButton.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(((ChatFragment)owner.c).contextRef.get(), R.drawable.radio_button_checked));

                ((ChatFragment)owner.c).transcriptBuilder.setLength(0);

                ((ChatFragment)owner.c).speechRecognizer.stopListening();

                ((ChatFragment)owner.c).recordLabel.setText("Press to record");
                break;
            default:
                ((ChatFragment)owner.c).isRecording = false;
                int color = Color.parseColor("#CC4343");
                ((ChatFragment)owner.c).voiceRecordButton.setImageTintList(ColorStateList.valueOf(color));

                ((ChatFragment)owner.c).voiceTranscriptTextView.setText("");

                ((ChatFragment)owner.c).voiceRecordButton.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(((ChatFragment)owner.c).contextRef.get(), R.drawable.radio_button_checked));

                ((ChatFragment)owner.c).transcriptBuilder.setLength(0);

                ((ChatFragment)owner.c).speechRecognizer.stopListening();
                ((ChatFragment)owner.c).recordLabel.setText("Press to record");
        }
    }
}
