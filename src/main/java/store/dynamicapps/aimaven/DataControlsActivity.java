/*
 * A screen for managing the user's data: it clears chat history, deletes the account and offers a
 * back arrow, each wired in onCreate to an AccountActionHandler that gets this activity and a
 * distinct integer. The static helpers setLoading and showDeleteAccountConfirmation take the
 * activity as a parameter and reach it through activityRef. They do their UI work only after
 * onCreate has set that reference and before onDestroy clears it. The three dialog bodies are
 * inflated up front without a parent and kept in public fields; the confirmation body is
 * re-inflated each time it is shown.
 */
package store.dynamicapps.aimaven;

import app.listeners.AccountActionHandler;
import app.listeners.AccountDeletedClickListener;
import app.listeners.NoOpShowListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import okhttp3.OkHttpClient;

public class DataControlsActivity extends AppCompatActivity {
    
    /**
     * Inflated in onCreate with no parent ViewGroup, so each can later be placed into a dialog or
     * other container.
     */
    public View clearChatHistoryView = null;
    public View deleteAccountView = null;
    public View deleteAccountConfirmationView = null;
    
    /**
     * Holds this activity from onCreate until onDestroy clears it; the static helpers treat a null
     * or cleared reference as a reason to do nothing.
     */
    public WeakReference activityRef;
    public MaterialToolbar toolbar;
    public ProgressBar progressBar;
    public View overlayView;
    
    /**
     * Static, so one value is shared by every instance of this activity; it starts as null.
     */
    public static OkHttpClient apiClient = null;
    
    /**
     * Shows or hides the progress bar and the overlay together. Posting through runOnUiThread lets
     * callers on any thread use it, and a missing or cleared activityRef makes the call a silent
     * no-op.
     */
    public static void setLoading(DataControlsActivity activity, boolean loading) {
        if(activity.activityRef == null || activity.activityRef.get() == null) {
            return;
        }
        ((Activity) activity.activityRef.get()).runOnUiThread(() -> {
            if(loading) {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.overlayView.setVisibility(View.VISIBLE);
            } else {
                activity.progressBar.setVisibility(View.GONE);
                activity.overlayView.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Detaches the old confirmation view, then inflates a fresh one so the dialog never receives a
     * view that already has a parent. When isSuccess is false, a failure toast is shown instead.
     */
    public static void showDeleteAccountConfirmation(DataControlsActivity activity, boolean isSuccess) {
        // Ensure the confirmation view has no parent
        if (activity.deleteAccountConfirmationView.getParent() != null) {
            ((ViewGroup) activity.deleteAccountConfirmationView.getParent()).removeView(activity.deleteAccountConfirmationView);
        }
        // Inflation happens before the isSuccess check, so the stored view is replaced even when
        // only the failure toast is shown.
        activity.deleteAccountConfirmationView = activity.getLayoutInflater().inflate(R.layout.delete_account_confirmation_layout, null);
        if(isSuccess) {
            if(activity.activityRef != null && activity.activityRef.get() != null) {
                // The dialog is built on the context held by activityRef, so nothing is shown once
                // onDestroy has cleared it.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder((Context) activity.activityRef.get());
                // Dark dialog background
                builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                builder.setView(activity.deleteAccountConfirmationView);
                builder.setPositiveButton(activity.getResources().getString(R.string.ok), new AccountDeletedClickListener(activity, 0));
                // Not cancelable, so back presses and outside taps do not dismiss it, which leaves
                // the positive button as the user's way to close it.
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                DialogInterface.OnShowListener listener = new NoOpShowListener(0);
                dialog.setOnShowListener(listener);
                dialog.show();
            }
        } else {
                if(activity.activityRef != null && activity.activityRef.get() != null) {
                    ((Activity) activity.activityRef.get()).runOnUiThread(() -> {
                        Toast.makeText(activity, "Failed to delete account", Toast.LENGTH_SHORT).show();
                    });
                }
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById call, because those lookups search the
        // inflated layout.
        setContentView(R.layout.activity_data_controls);
        
        clearChatHistoryView = getLayoutInflater().inflate(R.layout.clear_chat_history_layout, null);
        deleteAccountView = getLayoutInflater().inflate(R.layout.delete_account_layout, null);
        deleteAccountConfirmationView = getLayoutInflater().inflate(R.layout.delete_account_confirmation_layout, null);
        
        activityRef = new WeakReference(DataControlsActivity.this);
        toolbar = findViewById(R.id.dataControlsToolbar);
        toolbar.setNavigationOnClickListener(new AccountActionHandler(this, 0));
        toolbar.setNavigationContentDescription("Back button");
        
        LinearLayoutCompat clearChatHistoryLayout = findViewById(R.id.clearChatHistoryLayout);
        clearChatHistoryLayout.setOnClickListener(new AccountActionHandler(this, 1));
        
        LinearLayoutCompat deleteAccountLayout = findViewById(R.id.deleteAccountLayout);
        deleteAccountLayout.setOnClickListener(new AccountActionHandler(this, 2));
        
        // setLoading dereferences these two fields, so it must not run before onCreate has
        // finished.
        progressBar = findViewById(R.id.loadingProgressbar);
        overlayView = findViewById(R.id.overlayView);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // After clearing, setLoading skips its UI work and showDeleteAccountConfirmation shows
        // nothing, though it still re-inflates its view.
        if(activityRef != null) {
            activityRef.clear();
        }
    }
}
