package app.listeners;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import a2.c_2;
import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.ImageModelSettingsActivity;

public final class RecognitionCallback implements RecognitionListener {

    public final int mode;
    public final Object target;

    public RecognitionCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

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
                ChatActivity a = (ChatActivity) target;
                if (a.isRecording) {
                    a.speechRecognizer.startListening(a.recognizerIntent);
                }
                break;
            }

            case 1: {
                // Fragment case
                ChatFragment f = (ChatFragment) target;
                if (f.isRecording) {
                    f.speechRecognizer.startListening(f.recognizerIntent);
                }
                break;
            }

            default: {
                // Activity case with speechRecognizer
                ImageModelSettingsActivity a = (ImageModelSettingsActivity) target;
                if (a.recording) {
                    a.speechRecognizer.startListening(a.speechIntent);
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
                if (matches != null) {
                    ChatActivity a = (ChatActivity) target;
                    a.transcriptBuilder.append(matches.get(0));
                    a.transcriptBuilder.append(" ");
                    a.voiceTranscriptTextView.setText(a.transcriptBuilder);
                }
                break;
            }

            case 1: {
                // Fragment
                ArrayList<String> matches =
                        results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && matches.isEmpty()) {
                    break;
                }
                if (matches != null) {
                    ChatFragment f = (ChatFragment) target;
                    f.transcriptBuilder.append(matches.get(0));
                    f.transcriptBuilder.append(" ");
                    f.voiceTranscriptTextView.setText(f.transcriptBuilder);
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
                    ImageModelSettingsActivity a = (ImageModelSettingsActivity) target;
                    a.transcriptBuilder.append(matches.get(0));
                    a.transcriptBuilder.append(" ");
                    a.voiceTranscriptView.setText(a.transcriptBuilder);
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
                if (matches != null && !matches.isEmpty()) {
                    ChatActivity a = (ChatActivity) target;
                    c_2.s(
                            new StringBuilder().append(a.transcriptBuilder.toString()),
                            matches.get(0),
                            a.voiceTranscriptTextView
                    );
                }
                break;
            }

            case 1: {
                ArrayList<String> matches =
                        partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty()) {
                    ChatFragment f = (ChatFragment) target;
                    c_2.s(
                            new StringBuilder().append(f.transcriptBuilder.toString()),
                            matches.get(0),
                            f.voiceTranscriptTextView
                    );
                }
                break;
            }

            default: {
                ArrayList<String> matches =
                        partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty()) {
                    ImageModelSettingsActivity a = (ImageModelSettingsActivity) target;
                    c_2.s(
                            new StringBuilder().append(a.transcriptBuilder.toString()),
                            matches.get(0),
                            a.voiceTranscriptView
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
                ChatActivity a = (ChatActivity) target;
                if (a.isRecording) {
                    a.speechRecognizer.startListening(a.recognizerIntent);
                }
                break;
            }

            case 1: {
                ChatFragment f = (ChatFragment) target;
                if (f.isRecording) {
                    f.speechRecognizer.startListening(f.recognizerIntent);
                }
                break;
            }

            default: {
                ImageModelSettingsActivity a = (ImageModelSettingsActivity) target;
                if (a.recording) {
                    a.speechRecognizer.startListening(a.speechIntent);
                }
                break;
            }
        }
    }
}
