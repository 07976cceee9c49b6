package store.dynamicapps.aimaven;

import app.listeners.VoiceSelectionClickListener;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Voice picker for text to speech. Each voice has a demo button that plays its bundled sample
 * (a second tap stops it) and a select row that returns the voice to the caller.
 */
public class TextToSpeechActivity extends AppCompatActivity {
    /**
     * Raw WeakReference; readers cast what get() returns.
     */
    public WeakReference activityRef;
    public MediaPlayer mediaPlayer;
    /**
     * True while a demo clip plays; playingButton is the demo button of that clip.
     */
    public boolean isPlaying = false;
    public ImageButton playingButton;
    /**
     * Each demo button plays the sample of its voice; playingButton points at one of these while
     * isPlaying is true.
     */
    public ImageButton onyxDemoButton, novaDemoButton, shimmerDemoButton, alloyDemoButton, echoDemoButton, fableDemoButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);
        // Cleared in onDestroy so the demo listeners can detect the activity is gone.
        activityRef = new WeakReference(this);

        onyxDemoButton = findViewById(R.id.onyxDemoButton);
        // Demo buttons use kinds 0, 1, 2, 9, 10 and 11, select rows 3 to 8. Each number must match
        // that voice's case in VoiceSelectionClickListener, or a tap plays or returns another
        // voice.
        onyxDemoButton.setOnClickListener(new VoiceSelectionClickListener(this, 0));
        novaDemoButton = findViewById(R.id.novaDemoButton);
        novaDemoButton.setOnClickListener(new VoiceSelectionClickListener(this, 1));
        shimmerDemoButton = findViewById(R.id.shimmerDemoButton);
        shimmerDemoButton.setOnClickListener(new VoiceSelectionClickListener(this, 2));
        alloyDemoButton = findViewById(R.id.alloyDemoButton);
        alloyDemoButton.setOnClickListener(new VoiceSelectionClickListener(this, 9));
        echoDemoButton = findViewById(R.id.echoDemoButton);
        echoDemoButton.setOnClickListener(new VoiceSelectionClickListener(this, 10));
        fableDemoButton = findViewById(R.id.fableDemoButton);
        fableDemoButton.setOnClickListener(new VoiceSelectionClickListener(this, 11));

        // Select rows are the whole row layout, so a tap anywhere on a voice row picks it.
        LinearLayoutCompat alloyVoice = findViewById(R.id.alloyVoice);
        alloyVoice.setOnClickListener(new VoiceSelectionClickListener(this, 3));
        LinearLayoutCompat echoVoice = findViewById(R.id.echoVoice);
        echoVoice.setOnClickListener(new VoiceSelectionClickListener(this, 4));
        LinearLayoutCompat fableVoice = findViewById(R.id.fableVoice);
        fableVoice.setOnClickListener(new VoiceSelectionClickListener(this, 5));
        LinearLayoutCompat onyxVoice = findViewById(R.id.onyxVoice);
        onyxVoice.setOnClickListener(new VoiceSelectionClickListener(this, 6));
        LinearLayoutCompat novaVoice = findViewById(R.id.novaVoice);
        novaVoice.setOnClickListener(new VoiceSelectionClickListener(this, 7));
        LinearLayoutCompat shimmerVoice = findViewById(R.id.shimmerVoice);
        shimmerVoice.setOnClickListener(new VoiceSelectionClickListener(this, 8));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null only if onCreate never ran.
        if (activityRef != null) {
            activityRef.clear();
        }
        // A demo still playing when the picker closes is stopped here; release() also stops it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so nothing touches the released player; isPlaying is reset with it.
            mediaPlayer = null;
        }
        isPlaying = false;
    }
}
