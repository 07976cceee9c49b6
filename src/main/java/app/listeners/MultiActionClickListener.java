package app.listeners;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.ImageModelSettingsActivity;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SettingsActivity;

/**
 * Click handlers of several screens; kind picks the handler. screen is the screen the handler
 * belongs to (the dialog listeners read it back) and view the view it works on: 2 ChatActivity's
 * voice panel, 3 the copy button of an assistant message, 4 ChatFragment's send button, 5
 * ChatFragment's voice panel, 6 ImageModelSettingsActivity's voice panel, 7 the help desk row of
 * SettingsActivity.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object view;
    public final Object screen;

    /**
     * Arguments are kind, screen, view; both of the last two are Object, so swapping them only
     * fails at the casts in onClick.
     */
    public MultiActionClickListener(int kind, Object screen, Object view) {
        this.kind = kind;
        this.screen = screen;
        this.view = view;
    }

    /**
     * The voice panels are one detached view each, reused for every dialog, so the view is taken
     * out of the previous dialog first. The dialog closes only through its buttons, which reset the
     * recording state.
     */
    private static void showVoiceDialog(Context context, View voiceView, DialogInterface.OnClickListener use, DialogInterface.OnClickListener cancel) {
        // A view may have only one parent; adding it to a new dialog while still attached throws
        // IllegalStateException.
        if (voiceView.getParent() != null) {
            ((ViewGroup) voiceView.getParent()).removeView(voiceView);
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // The same dark background is used for the help desk dialog below.
        builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
        builder.setView(voiceView);
        builder.setPositiveButton("Use transcript", use);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), cancel);
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public final void onClick(View view) {
        // Kinds 2 to 6 are matched by name; any other kind runs the help desk branch.
        switch (this.kind) {
            case 2: {
                ChatActivity activity = (ChatActivity) this.screen;
                // Listener kind 0 handles Use transcript and kind 1 handles Cancel.
                showVoiceDialog(activity, (View) this.view, new ChatResetClickListener(this, 0), new ChatResetClickListener(this, 1));
                return;
            }
            case 3: {
                // Copies the text of the message shown in this row.
                ChatMessageAdapter adapter = (ChatMessageAdapter) this.screen;
                EntityMessageViewHolder holder = (EntityMessageViewHolder) this.view;
                ((ClipboardManager) adapter.activity.getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText("CopiedText", holder.messageText.getText().toString()));
                return;
            }
            case 4: {
                // Send: the chat itself runs in ChatActivity. Its launch extras carry the selected
                // tool and what that tool needs (ChatActivity reads them back in ChatUiRunnable 7);
                // then the composer here is cleared.
                ChatFragment fragment = (ChatFragment) this.screen;
                TextView input = (TextView) this.view;
                // With no activity nothing is launched and the composer keeps its text.
                if (fragment.activityRef == null || fragment.activityRef.get() == null) {
                    return;
                }
                Intent intent = new Intent(fragment.activityRef.get(), ChatActivity.class);
                intent.putExtra("tool", fragment.selectedTool);
                // The same string also goes under text, so both readers get it.
                intent.putExtra("chatInputText", input.getText().toString());
                // Text to speech (tool 12) reads the text under this key.
                intent.putExtra("text", input.getText().toString());
                // The same voiceOrFileUuid value goes out as both voice and fileUuid.
                intent.putExtra("voice", fragment.voiceOrFileUuid);
                intent.putExtra("selectedModel", fragment.selectedModel);
                intent.putExtra("imageParameters", fragment.imageParameters);
                // getText is called on documentContext and both label views, so they must exist
                // even when no file is attached.
                intent.putExtra("documentContext", fragment.documentContext.getText().toString());
                intent.putExtra("fileURL", fragment.fileUrl);
                intent.putExtra("fileUuid", fragment.voiceOrFileUuid);
                intent.putExtra("fileUri", fragment.attachedFileUri);
                intent.putExtra("fileName", fragment.fileName);
                intent.putExtra("fileSize", fragment.fileSize);
                intent.putExtra("fileNameLabel", fragment.attachedFileNameLabel.getText().toString());
                intent.putExtra("fileSizeLabel", fragment.attachedFileSizeLabel.getText().toString());
                fragment.startActivity(intent);
                ((Activity) fragment.activityRef.get()).runOnUiThread(new ChatFragmentHideRunnable(this, 0));
                return;
            }
            case 5: {
                ChatFragment fragment = (ChatFragment) this.screen;
                if (fragment.activityRef == null || fragment.activityRef.get() == null) {
                    return;
                }
                // The activity, not the fragment, is the dialog's context.
                showVoiceDialog(fragment.activityRef.get(), (View) this.view, new ChatDialogClickListener(this, 0), new ChatDialogClickListener(this, 1));
                return;
            }
            case 6: {
                ImageModelSettingsActivity activity = (ImageModelSettingsActivity) this.screen;
                showVoiceDialog(activity, (View) this.view, new SettingsDialogClickListener(this, 0), new SettingsDialogClickListener(this, 1));
                return;
            }
            default: {
                // Kind 7: the help desk contact, in the view SettingsActivity inflated once.
                SettingsActivity activity = (SettingsActivity) this.screen;
                // Inflated once and reused, so it is detached from any previous dialog first.
                View helpDeskView = activity.helpDeskView;
                if (helpDeskView.getParent() != null) {
                    ((ViewGroup) helpDeskView.getParent()).removeView(helpDeskView);
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                builder.setView(helpDeskView);
                // A null listener means Close only dismisses; unlike the voice dialogs, this one
                // stays cancelable by back and outside taps.
                builder.setNegativeButton(activity.getResources().getString(R.string.close), null);
                builder.create().show();
                return;
            }
        }
    }
}
