/*
 * A screen for setting up an image-generation request: a prompt field, size choices for two model
 * families, quality and style choices, and spoken input. onCreate binds every control and sets
 * default selections. It then uses the integer extra selectedModel to choose which option rows
 * stay visible, and showDalle3Settings resets the 3-family controls to their defaults. Speech
 * recognition uses a SpeechRecognizer whose callbacks go to a RecognitionCallback given this
 * activity, and a separately inflated voice panel is handed to the mic button's listener.
 * onDestroy releases the recognizer.
 */
package store.dynamicapps.aimaven;

import app.listeners.ImageModelClickListener;
import app.listeners.RecognitionCallback;
import app.listeners.ToggleGroupSelectionGuard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import app.listeners.MultiActionClickListener;
import app.listeners.NestedScrollTouchListener;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import app.listeners.BackArrowClickListener;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ImageModelSettingsActivity extends AppCompatActivity {
    
    public HorizontalScrollView dalle2SizeScrollView;
    public MaterialButtonToggleGroup dalle2SizeToggleGroup;
    public HorizontalScrollView dalle3SizeScrollView;
    public MaterialButtonToggleGroup dalle3SizeToggleGroup;
    public TextView imageModelLabel;
    
    public TextInputEditText promptText;
    public LinearLayoutCompat qualityLayout;
    public LinearLayoutCompat styleLayout;
    public MaterialButtonToggleGroup qualityToggleGroup;
    public MaterialButtonToggleGroup styleToggleGroup;
    public WeakReference activityRef;
    /**
     * 3 and 4 choose the two layouts. After onCreate it holds the extra's value, which is -1 when
     * the key is absent, or 4 when there are no extras at all.
     */
    public int selectedModel;
    public Intent speechIntent;
    public SpeechRecognizer speechRecognizer;
    /**
     * Final, so this one builder lasts for the activity's lifetime; the fields are public so code
     * in other packages that holds this activity can reach them.
     */
    public final StringBuilder transcriptBuilder = new StringBuilder();
    public TextView voiceTranscriptView;
    public TextView recordLabel;
    public boolean recording = false;
    public ImageButton voiceRecordButton;
    public static final int defaultSelection = 0;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_model_settings);
        activityRef = new WeakReference(ImageModelSettingsActivity.this);
        MaterialToolbar toolbar = findViewById(R.id.chatTopToolBar);
        toolbar.setNavigationOnClickListener(new BackArrowClickListener(this, 5));
        ScrollView scrollView = findViewById(R.id.imageSettingsScrollView);
        imageModelLabel = findViewById(R.id.imageModelLabel);
        promptText = findViewById(R.id.promptText);
        // ScrollingMovementMethod lets the prompt text scroll within its own bounds when it
        // overflows.
        promptText.setMovementMethod(new ScrollingMovementMethod());
        promptText.setOnTouchListener(new NestedScrollTouchListener(this, 2));
        LinearLayoutCompat generateButton = findViewById(R.id.generateButton);
        generateButton.setOnClickListener(new ImageModelClickListener(this, 0));
        LinearLayoutCompat cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new ImageModelClickListener(this, 1));
        dalle2SizeScrollView = findViewById(R.id.dalle2SizeToggleGroupScrollView);
        // Both size rows start visible; the selectedModel branch below may hide the one that does
        // not apply.
        dalle2SizeScrollView.setVisibility(View.VISIBLE);
        dalle2SizeToggleGroup = findViewById(R.id.dalle2SizeToggleGroup);
        Button dalle2Size256 = findViewById(R.id.dalle2_256_256);
        Button dalle2Size512 = findViewById(R.id.dalle2_512_512);
        Button dalle2Size1024 = findViewById(R.id.dalle2_1024_1024);
        // The default is checked before the guard is added, so ToggleGroupSelectionGuard(0) is not
        // told about this first selection.
        dalle2SizeToggleGroup.check(R.id.dalle2_1024_1024);
        dalle2SizeToggleGroup.addOnButtonCheckedListener(new ToggleGroupSelectionGuard(0));
        dalle3SizeScrollView = findViewById(R.id.dalle3SizeToggleGroupScrollView);
        dalle3SizeScrollView.setVisibility(View.VISIBLE);
        dalle3SizeToggleGroup = findViewById(R.id.dalle3SizeToggleGroup);
        Button dalle3Size1024x1024 = findViewById(R.id.dalle3_1024_1024);
        Button dalle3Size1792x1024 = findViewById(R.id.dalle3_1792_1024);
        Button dalle3Size1024x1792 = findViewById(R.id.dalle3_1024_1792);
        qualityLayout = findViewById(R.id.qualityLayout);
        qualityToggleGroup = findViewById(R.id.qualityToggleGroup);
        // This guard is registered before showDalle3Settings checks the standard quality button,
        // so on the 3-family path it does receive that check.
        qualityToggleGroup.addOnButtonCheckedListener(new ToggleGroupSelectionGuard(1));
        Button qualityStandard = findViewById(R.id.standardQualityButton);
        Button qualityHD = findViewById(R.id.hdQualityButton);
        styleLayout = findViewById(R.id.styleLayout);
        styleToggleGroup = findViewById(R.id.styleToggleGroup);
        styleToggleGroup.addOnButtonCheckedListener(new ToggleGroupSelectionGuard(2));
        Button vividStyle = findViewById(R.id.vividStyleButton);
        Button naturalStyle = findViewById(R.id.naturalStyleButton);
        // Checked before guard 3 is attached, so this first check is not reported to that guard.
        dalle3SizeToggleGroup.check(R.id.dalle3_1024_1024);
        dalle3SizeToggleGroup.addOnButtonCheckedListener(new ToggleGroupSelectionGuard(3));
        
        // Read the selected model from the intent
        if(getIntent() != null && getIntent().getExtras() != null) {
            // Any value other than 3 or 4, including the -1 default, matches neither branch and
            // leaves everything as set above: both size rows visible and the label untouched.
            selectedModel = getIntent().getExtras().getInt("selectedModel", -1);
            // Example: 4 shows the 3-family label, sizes, quality and style and hides the 2-family
            // sizes; 3 does the reverse and checks 1024 by 1024 again.
            if(selectedModel == 4) {
                showDalle3Settings();
                dalle2SizeScrollView.setVisibility(View.GONE);
            } else if(selectedModel == 3) {
                imageModelLabel.setText("DALL\u00b7E 2");
                dalle2SizeScrollView.setVisibility(View.VISIBLE);
                dalle2SizeToggleGroup.check(R.id.dalle2_1024_1024);
                dalle3SizeScrollView.setVisibility(View.GONE);
                qualityLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
            }
        } else {
            // With no intent or no extras, the 3-family layout is the default and selectedModel is
            // set to 4 to match; on the extras path it keeps the value that was read.
            showDalle3Settings();
            dalle2SizeScrollView.setVisibility(View.GONE);
            selectedModel = 4;
            
        }
        
        promptText = findViewById(R.id.promptText);
        // Created with this activity as its context and released in onDestroy.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks the recognizer to report interim hypotheses while the user is still speaking, as
        // well as the final result.
        speechIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Use the current locale as the recognition language
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        RecognitionCallback recognitionListener = new RecognitionCallback(this, 2);
        speechRecognizer.setRecognitionListener(recognitionListener);
        // Inflated without a parent and not attached here; MultiActionClickListener receives it
        // along with this activity.
        View voiceView = getLayoutInflater().inflate(R.layout.voice_layout, null);
        voiceTranscriptView = voiceView.findViewById(R.id.voiceTranscriptTextView);
        voiceTranscriptView.setMovementMethod(new ScrollingMovementMethod());
        recordLabel = voiceView.findViewById(R.id.recordLabel);
        voiceRecordButton = voiceView.findViewById(R.id.voiceRecordButton);
        voiceRecordButton.setOnClickListener(new ImageModelClickListener(this, 2));
        /** Floating button to support voice recording */
        ImageButton chatMicButton = findViewById(R.id.micButton);
        chatMicButton.setOnClickListener(new MultiActionClickListener(6, this, voiceView));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate stopped before the recognizer was created.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        if(activityRef != null) {
            activityRef.clear();
        }
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; other codes get nothing beyond the superclass call
        // above.
        if(requestCode == 1) {
            // An empty grantResults array counts as a refusal, and only the first permission's
            // result is checked.
            if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if(activityRef == null || activityRef.get() == null) {
                    return;
                }
                ((Activity) activityRef.get()).runOnUiThread(() -> {
                    Toast.makeText(this, "To use voice recording, please grant Record permission", Toast.LENGTH_LONG).show();
                });
            }
        }
    }
    
    /**
     * Besides showing the 3-family rows, it resets size, quality and style to 1024 by 1024,
     * standard and vivid. It does not hide the 2-family size row, so callers do that themselves.
     */
    public final void showDalle3Settings() {
        imageModelLabel.setText("DALL\u00b7E 3");
        dalle3SizeScrollView.setVisibility(View.VISIBLE);
        qualityLayout.setVisibility(View.VISIBLE);
        styleLayout.setVisibility(View.VISIBLE);
        dalle3SizeToggleGroup.check(R.id.dalle3_1024_1024);
        qualityToggleGroup.check(R.id.standardQualityButton);
        styleToggleGroup.check(R.id.vividStyleButton);
    }
}
