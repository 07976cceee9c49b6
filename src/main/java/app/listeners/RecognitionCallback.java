/*
 * Receives speech recognition events for one of three screens, chosen by mode: 0 for ChatActivity,
 * 1 for ChatFragment, and any other value for ImageModelSettingsActivity, with target cast to the
 * matching type. While that screen's recording flag is set, errors and end of speech restart the
 * recognizer, so listening continues until the flag is cleared. Final results are appended to the
 * screen's transcriptBuilder and shown. Partial results are shown on top of a copy of it, so they
 * are never kept.
 */
package app.listeners;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import util.Helpers;
import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.ImageModelSettingsActivity;

public final class RecognitionCallback implements RecognitionListener {

    public final int mode;
    /**
     * Kept as Object so one class serves all three screens; a mode that does not match the
     * target's real type throws ClassCastException on the first event that casts it.
     */
    public final Object target;

    public RecognitionCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The callbacks left empty need no action for any of the three screens.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        // no-op
    }

    @Override
    public void onBeginningOfSpeech() {
        // no-op
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // no-op
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // no-op
    }

    @Override
    public void onError(int error) {
        switch (mode) {

            case 0: {
                // Activity case
                ChatActivity activity = (ChatActivity) target;
                // Restarting on every error keeps recognition going; when the flag is false, the
                // session simply ends here.
                if (activity.isRecording) {
                    activity.speechRecognizer.startListening(activity.recognizerIntent);
                }
                break;
            }

            case 1: {
                // Fragment case
                ChatFragment fragment = (ChatFragment) target;
                if (fragment.isRecording) {
                    fragment.speechRecognizer.startListening(fragment.recognizerIntent);
                }
                break;
            }

            default: {
                // Activity case with speechRecognizer
                ImageModelSettingsActivity activity = (ImageModelSettingsActivity) target;
                if (activity.recording) {
                    activity.speechRecognizer.startListening(activity.speechIntent);
                }
                break;
            }
        }
    }

    @Override
    public void onResults(Bundle results) {
        switch (mode) {

            case 0: {
                // Activity
                ArrayList<String> matches =
                        results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // An empty match list has no transcript to add, as in onPartialResults.
                if (matches != null && matches.isEmpty()) {
                    break;
                }
                // Only the top match is kept, followed by a space so the next result starts as a
                // separate word; for example, "hello" and then "world" leave "hello world " in the
                // builder and the view.
                if (matches != null) {
                    ChatActivity activity = (ChatActivity) target;
                    activity.transcriptBuilder.append(matches.get(0));
                    activity.transcriptBuilder.append(" ");
                    activity.voiceTranscriptTextView.setText(activity.transcriptBuilder);
                }
                break;
            }

            case 1: {
                // Fragment
                ArrayList<String> matches =
                        results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // As in the activity case, an empty list adds nothing, and a null list is skipped
                // by the check below.
                if (matches != null && matches.isEmpty()) {
                    break;
                }
                if (matches != null) {
                    ChatFragment fragment = (ChatFragment) target;
                    fragment.transcriptBuilder.append(matches.get(0));
                    fragment.transcriptBuilder.append(" ");
                    fragment.voiceTranscriptTextView.setText(fragment.transcriptBuilder);
                }
                break;
            }

            default: {
                // Activity
                ArrayList<String> matches =
                        results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && matches.isEmpty()) {
                    break;
                }
                if (matches != null) {
                    // This screen uses voiceTranscriptView rather than voiceTranscriptTextView,
                    // but the transcript rule is the same.
                    ImageModelSettingsActivity activity = (ImageModelSettingsActivity) target;
                    activity.transcriptBuilder.append(matches.get(0));
                    activity.transcriptBuilder.append(" ");
                    activity.voiceTranscriptView.setText(activity.transcriptBuilder);
                }
                break;
            }
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        switch (mode) {

            case 0: {
                // Activity
                ArrayList<String> matches =
                        partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Unlike onResults, an empty or null list simply falls through to the break.
                if (matches != null && !matches.isEmpty()) {
                    ChatActivity activity = (ChatActivity) target;
                    // A fresh StringBuilder holding the committed transcript is passed, so
                    // whatever Helpers.appendText does with the partial match leaves
                    // transcriptBuilder unchanged. The next partial or final result starts again
                    // from the committed text.
                    Helpers.appendText(
                            new StringBuilder().append(activity.transcriptBuilder.toString()),
                            matches.get(0),
                            activity.voiceTranscriptTextView
                    );
                }
                break;
            }

            case 1: {
                ArrayList<String> matches =
                        partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty()) {
                    ChatFragment fragment = (ChatFragment) target;
                    Helpers.appendText(
                            new StringBuilder().append(fragment.transcriptBuilder.toString()),
                            matches.get(0),
                            fragment.voiceTranscriptTextView
                    );
                }
                break;
            }

            default: {
                ArrayList<String> matches =
                        partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty()) {
                    ImageModelSettingsActivity activity = (ImageModelSettingsActivity) target;
                    Helpers.appendText(
                            new StringBuilder().append(activity.transcriptBuilder.toString()),
                            matches.get(0),
                            activity.voiceTranscriptView
                    );
                }
                break;
            }
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // no-op
    }

    @Override
    public void onEndOfSpeech() {
        switch (mode) {

            case 0: {
                ChatActivity activity = (ChatActivity) target;
                // Ending speech does not end the session while recording is on; listening restarts
                // with the same intent.
                if (activity.isRecording) {
                    activity.speechRecognizer.startListening(activity.recognizerIntent);
                }
                break;
            }

            case 1: {
                ChatFragment fragment = (ChatFragment) target;
                if (fragment.isRecording) {
                    fragment.speechRecognizer.startListening(fragment.recognizerIntent);
                }
                break;
            }

            default: {
                ImageModelSettingsActivity activity = (ImageModelSettingsActivity) target;
                if (activity.recording) {
                    activity.speechRecognizer.startListening(activity.speechIntent);
                }
                break;
            }
        }
    }
}
