/*
 * Screen for attaching a file, or for tool 9 also a web URL, to the tool named by the "tool"
 * intent extra: 8, 9 or 11. onCreate binds the views and click listeners. It then sets the title
 * and supported-type text, and registers an OpenDocument picker whose result goes to a
 * tool-specific callback. That launcher is kept in pickerLauncher as well as in its own field. The
 * static helpers post state changes to the UI thread through the weak self-reference and do
 * nothing once onDestroy has cleared it.
 */
package store.dynamicapps.aimaven;

import runnables.UiRunnable;

import app.dispatch.TaggedDispatcher;
import app.listeners.AttachFileButtonRunnable;
import app.listeners.AttachFileClickListener;
import app.listeners.CheckedChangeListener;
import app.listeners.UriResultCallback;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import app.listeners.InputTextWatcher;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class AttachFileActivity extends AppCompatActivity {
    /**
     * Weak self-reference set in onCreate. The static helpers check it, so they stop posting after
     * onDestroy clears it.
     */
    public WeakReference<Activity> activityRef;
    public MaterialToolbar toolbar;
    public TextView fileNameView;
    public TextInputEditText webUrlInput;
    public TextView invalidTextView;
    public TextView supportedTypesView;
    public TextView invalidSizeView;
    public TextView fileLimitView;
    public TextView attachTextView;
    public TextView webUrlAddButtonText;
    public TextView webUrlInvalidView;
    public TextView errorView;
    public LinearLayoutCompat fileAttachLayout;
    public LinearLayoutCompat acceptButton;
    public LinearLayoutCompat webUrlAddButton;
    public LinearLayoutCompat webUrlLayout;
    public ImageButton attachButton;
    public MaterialSwitch webUrlToggle;
    /**
     * The picker registered for the current tool; it stays null for tool ids other than 8, 9 and
     * 11.
     */
    public ActivityResultLauncher pickerLauncher;
    public ActivityResultLauncher audioLauncher;
    public ActivityResultLauncher imageAnalysisLauncher;
    public ActivityResultLauncher textAnalysisLauncher;
    public OkHttpClient fileUploader;
    public boolean busy = false;
    /**
     * Tool id read from the intent extra; -1 before onCreate or when the extra is missing.
     */
    public int toolId = -1;
    public boolean uploading = false;
    public String selectedName = "";
    public Uri selectedUri = null;
    public long maxFileSize = 0L;

    public AttachFileActivity() {
    }

    /**
     * Posts a UiRunnable (tag 1) carrying enabled, using runOnUiThread so callers on any thread
     * reach the UI thread. Skipped when the self-reference is gone.
     */
    public static void notifyPickerState(AttachFileActivity activity, boolean enabled) {
        if (activity.activityRef != null && activity.activityRef.get() != null) {
            activity.activityRef.get().runOnUiThread(new UiRunnable(1, activity, enabled));
        }

    }

    public static String extractExtension(AttachFileActivity activity, String fileName) {
        // Includes the dot, in lower case: "a.MP3" gives ".mp3". No dot gives null, since
        // lastIndexOf returns -1.
        return fileName != null && fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")).toLowerCase(Locale.ROOT) : null;
    }

    /**
     * enabled picks the AttachFileButtonRunnable tag: true posts tag 0, false posts tag 1.
     */
    public static void notifyAttachState(AttachFileActivity activity, boolean enabled) {
        if (activity.activityRef != null && activity.activityRef.get() != null) {
            if (enabled) {
                activity.activityRef.get().runOnUiThread(new AttachFileButtonRunnable(activity, 0));
            } else {
                activity.activityRef.get().runOnUiThread(new AttachFileButtonRunnable(activity, 1));
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        this.setContentView(R.layout.activity_attach_file);
        // Set before any listener is attached, so the static helpers find a live reference.
        this.activityRef = new WeakReference(this);
        this.toolbar = (MaterialToolbar) this.findViewById(R.id.chatTopToolBar);
        // AttachFileClickListener tags: 0 navigation, 1 cancel, 2 accept, 3 attach button, 4 web
        // URL add.
        this.toolbar.setNavigationOnClickListener(new AttachFileClickListener(this, 0));
        this.fileNameView = (TextView) this.findViewById(R.id.fileName);
        this.invalidTextView = (TextView) this.findViewById(R.id.invalidTextView);
        this.supportedTypesView = (TextView) this.findViewById(R.id.supportedFileTypesTextView);
        this.invalidSizeView = (TextView) this.findViewById(R.id.invalidFileSizeView);
        this.errorView = (TextView) this.findViewById(R.id.errorView);
        this.fileLimitView = (TextView) this.findViewById(R.id.fileLimitTextView);
        this.attachTextView = (TextView) this.findViewById(R.id.attachTextView);
        LinearLayoutCompat cancelButton = (LinearLayoutCompat) this.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new AttachFileClickListener(this, 1));
        this.acceptButton = (LinearLayoutCompat) this.findViewById(R.id.acceptButton);
        this.acceptButton.setOnClickListener(new AttachFileClickListener(this, 2));
        this.attachButton = (ImageButton) this.findViewById(R.id.attachFileButton);
        this.attachButton.setOnClickListener(new AttachFileClickListener(this, 3));
        // getExtras() is dereferenced directly, so the starting intent must carry extras. A
        // missing "tool" key gives -1, which matches no branch and leaves pickerLauncher null.
        this.toolId = this.getIntent().getExtras().getInt("tool", -1);
        ActivityResultContracts.OpenDocument pickFileContract;
        // Tool 8 takes audio files, and picker results go to TaggedDispatcher tag 26.
        if (this.toolId == 8) {
            this.toolbar.setTitle((CharSequence) "Sound to text");
            this.supportedTypesView.setText((CharSequence) "\u2022 Supported input file types: mp3, mp4, mpeg, mpga, m4a, wav, and webm.");
            // OpenDocument takes the MIME type array as its launch input, so the accepted types
            // are chosen where the picker is launched.
            pickFileContract = new ActivityResultContracts.OpenDocument();
            TaggedDispatcher audioCallback = new TaggedDispatcher(this, 26);
            this.pickerLauncher = this.registerForActivityResult(pickFileContract, audioCallback);
            // Both launcher fields point to one launcher, so either name launches the same picker.
            this.audioLauncher = this.pickerLauncher;
        } else {
            if (this.toolId == 9) {
                this.toolbar.setTitle((CharSequence) "Image analysis");
                // Only tool 9 binds the web URL views. For other tools these fields stay null, so
                // any code that uses them must know the tool.
                this.webUrlLayout = (LinearLayoutCompat) this.findViewById(R.id.webUrlLayout);
                this.webUrlAddButtonText = (TextView) this.findViewById(R.id.webUrlAddButtonText);
                this.webUrlInvalidView = (TextView) this.findViewById(R.id.webUrlFileInvalidTextView);
                this.webUrlInput = (TextInputEditText) this.findViewById(R.id.webUrlInputEditText);
                this.webUrlInput.addTextChangedListener(new InputTextWatcher(this, 2));
                this.fileAttachLayout = (LinearLayoutCompat) this.findViewById(R.id.fileAttachLayout);
                this.webUrlAddButton = (LinearLayoutCompat) this.findViewById(R.id.webUrlAddButton);
                this.webUrlAddButton.setOnClickListener(new AttachFileClickListener(this, 4));
                this.webUrlToggle = (MaterialSwitch) this.findViewById(R.id.webUrlToggleSwitch);
                // 0 is View.VISIBLE; the switch is made visible here, for tool 9.
                this.webUrlToggle.setVisibility(0);
                this.webUrlToggle.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
                this.supportedTypesView.setText((CharSequence) "\u2022 Supported input file types: png, jpeg, webp, gif.");
                pickFileContract = new ActivityResultContracts.OpenDocument();
                UriResultCallback callback = new UriResultCallback(this, 0);
                // The picker launcher is shared in pickerLauncher so common attach code can
                // start it for any tool.
                this.imageAnalysisLauncher = this.pickerLauncher = this.registerForActivityResult(pickFileContract, callback);
            } else if (this.toolId == 11) {
                this.toolbar.setTitle((CharSequence) "Text analysis");
                this.supportedTypesView.setText((CharSequence) "\u2022 Supported input file types: pdf.");
                // Tool 11 also replaces the file-limit text.
                this.fileLimitView.setText((CharSequence) "\u2022 2 megabyte file limit");
                pickFileContract = new ActivityResultContracts.OpenDocument();
                UriResultCallback callback = new UriResultCallback(this, 1);
                // The chained assignment stores one launcher in both fields, as for tool 9.
                this.textAnalysisLauncher = this.pickerLauncher = this.registerForActivityResult(pickFileContract, callback);
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.activityRef != null) {
            // Clears the self-reference so later helper calls post nothing to a destroyed
            // activity.
            this.activityRef.clear();
        }

    }
}
