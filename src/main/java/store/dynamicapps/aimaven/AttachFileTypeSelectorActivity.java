/*
 * Lets the user choose which attach tool to open. The toolbar navigation and the three option
 * buttons each get an AttachToolClickListener with its own tag, and one StartActivityForResult
 * launcher sends results to ToolResultCallback tag 16. A weak self-reference is set in onCreate
 * and cleared in onDestroy.
 */
package store.dynamicapps.aimaven;

import android.os.Bundle;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.listeners.AttachToolClickListener;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.ToolResultCallback;

import java.lang.ref.WeakReference;

public class AttachFileTypeSelectorActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    public ActivityResultLauncher toolLauncher;
    /**
     * Weak self-reference; onDestroy clears it.
     */
    public WeakReference activityRef;
    public int selectedTool = 0;

    public AttachFileTypeSelectorActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_attach_file_type_selector);
        // Set before any listener is attached, so listener code finds a live reference.
        this.activityRef = new WeakReference(this);
        ((MaterialToolbar) this.findViewById(R.id.chatTopToolBar)).setNavigationOnClickListener(new AttachToolClickListener(this, 0));
        ((LinearLayoutCompat) this.findViewById(R.id.soundToTextButton)).setOnClickListener(new AttachToolClickListener(this, 1));
        ((LinearLayoutCompat) this.findViewById(R.id.imageAnalysisButton)).setOnClickListener(new AttachToolClickListener(this, 2));
        ((LinearLayoutCompat) this.findViewById(R.id.textAnalysisButton)).setOnClickListener(new AttachToolClickListener(this, 3));
        // Registered during onCreate, before the activity starts, which registerForActivityResult
        // requires.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ToolResultCallback callback = new ToolResultCallback(this, 16);
        this.toolLauncher = this.registerForActivityResult(contract, callback);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.activityRef != null) {
            this.activityRef.clear();
        }

    }
}
