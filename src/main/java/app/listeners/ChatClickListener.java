/*
 * Routes every click on the chat screen through one listener. The action code, fixed at
 * construction, picks the behaviour: launching tool pickers, sending or stopping a message,
 * opening the model menu, toggling the options panel, resetting to plain chat, toggling voice
 * recording, or sending the user to upgrade. All work reads and changes public fields of the held
 * ChatActivity, such as userPlan, selectedTool, state, menuOpen and toolPanelOpen. Those flags are
 * the state shared with the runnables posted from here. Most branches first check that activityRef
 * still yields an Activity and do nothing otherwise.
 */
package app.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.concurrent.Executors;

import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ModelSelectActivity;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SettingsActivity;
import store.dynamicapps.aimaven.TextToSpeechActivity;

public final class ChatClickListener implements View.OnClickListener {
   /**
    * Action codes: 0 opens the tool 11 picker, 1 the image model picker, 2 the tool 9 picker, 3
    * the text-to-speech screen, 4 sends or stops, 5 shows the model menu, 6 toggles options, 7
    * resets to tool 10 and 8 toggles recording; any other value opens the tool 8 audio picker.
    */
   public final int action;
   public final ChatActivity activity;

   public ChatClickListener(ChatActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      ChatActivity chat = this.activity;
      int action = this.action;
      if (action == 0) {
         // A null userPlan counts as free, so paid launches need a plan string other than "free"
         // in any letter case. Free users go to SettingsActivity with upgradeNow set unless
         // isTestLab() is true, in which case the click does nothing.
         if (chat.userPlan != null && !chat.userPlan.equalsIgnoreCase("free")) {
            if (chat.activityRef != null && chat.activityRef.get() != null) {
               (chat.textAnalysisLauncher).launch(new Intent((Context) chat.activityRef.get(), AttachFileActivity.class).putExtra("tool", 11).putExtra("userPlan", chat.userPlan));
            }
         } else if (chat.activityRef != null && chat.activityRef.get() != null && !chat.isTestLab()) {
            (chat).startActivity(new Intent((Context) chat.activityRef.get(), SettingsActivity.class).putExtra("upgradeNow", true));
         }
      } else if (action == 1) {
         // Image creation has no plan check; ModelSelectActivity gets the plan plus imageOnly, and
         // its result returns through imageCreatorLauncher.
         if (chat.activityRef != null && chat.activityRef.get() != null) {
            (chat.imageCreatorLauncher).launch(new Intent((Context) chat.activityRef.get(), ModelSelectActivity.class).putExtra("userPlan", chat.userPlan).putExtra("imageOnly", true));
         }
      } else if (action == 2) {
         // Same plan gate as action 0, but the picker is told tool 9 and its result comes back
         // through imageReaderLauncher.
         if (chat.userPlan != null && !chat.userPlan.equalsIgnoreCase("free")) {
            if (chat.activityRef != null && chat.activityRef.get() != null) {
               (chat.imageReaderLauncher).launch(new Intent((Context) chat.activityRef.get(), AttachFileActivity.class).putExtra("tool", 9).putExtra("userPlan", chat.userPlan));
            }
         } else if (chat.activityRef != null && chat.activityRef.get() != null && !chat.isTestLab()) {
            (chat).startActivity(new Intent((Context) chat.activityRef.get(), SettingsActivity.class).putExtra("upgradeNow", true));
         }
      } else if (action == 3) {
         // Same gate again; the text-to-speech screen is opened with no extras.
         if (chat.userPlan != null && !chat.userPlan.equalsIgnoreCase("free")) {
            if (chat.activityRef != null && chat.activityRef.get() != null) {
               (chat.textToSpeechLauncher).launch(new Intent((Context) chat.activityRef.get(), TextToSpeechActivity.class));
            }
         } else if (chat.activityRef != null && chat.activityRef.get() != null && !chat.isTestLab()) {
            (chat).startActivity(new Intent((Context) chat.activityRef.get(), SettingsActivity.class).putExtra("upgradeNow", true));
         }
      } else if (action == 4) {
         if ((chat.activityRef != null ? (Activity) chat.activityRef.get() : null) != null) {
            TextView input = chat.chatInputText;
            // Empty input while state is 1 and the tool is 10, 11, 9, 7 or 12 is rejected:
            // ChatPostRunnable 0 settles the last message and shows the empty-message toast. Tool
            // 8 is not in this list, so with tool 8 an empty input falls through to sending.
            if (input != null && input.length() < 1 && chat.state == 1 && (chat.selectedTool == 10 || chat.selectedTool == 11 || chat.selectedTool == 9 || chat.selectedTool == 7 || chat.selectedTool == 12)) {
               if (chat.activityRef != null && chat.activityRef.get() != null) {
                  ((Activity) chat.activityRef.get()).runOnUiThread(new ChatPostRunnable(this, 0));
               }
               return;
            }

            // In state 2 the click stops instead of sending. ChatStopRunnable 0 runs on a fresh
            // single-thread executor, ChatUiRunnable 9 and ChatPostRunnable 1 run on the UI
            // thread, and ChatStopRunnable 1 follows 3000 ms later. new Handler() binds to the
            // calling thread's looper, which for a click is the main thread. The return keeps a
            // stop click from also sending.
            if (chat.state == 2 && chat.activityRef != null && chat.activityRef.get() != null) {
               Executors.newSingleThreadExecutor().execute(new ChatStopRunnable(this, 0));

               Activity current = null;

               if (chat.activityRef != null) {
                  current = (Activity) chat.activityRef.get();
               }

               if (current != null) {
                  current.runOnUiThread(new ChatUiRunnable(chat, 9));
               }

               (new Handler()).postDelayed(new ChatStopRunnable(this, 1), 3000L);
               ((Activity) chat.activityRef.get()).runOnUiThread(new ChatPostRunnable(this, 1));
               return;
            }

            ((InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Dispatch on the selected tool; a tool value not listed here only gets the keyboard
            // hidden.
            int tool = chat.selectedTool;
            if (tool == 11) {
               if (chat.activityRef != null && chat.activityRef.get() != null) {
                  // After sending with tool 11, ChatPostRunnable 2 reopens the attachment strip
                  // and the document panel on the UI thread.
                  chat.sendDocumentMessage(false, false);
                  ((Activity) chat.activityRef.get()).runOnUiThread(new ChatPostRunnable(this, 2));
               }
            } else if (tool == 10) {
               if (chat.activityRef != null && chat.activityRef.get() != null) {
                  // Plain chat sends, then ChatPostRunnable 3 closes all panels and returns the
                  // options icon to its menu form.
                  chat.sendChatMessage(false, false);
                  ((Activity) chat.activityRef.get()).runOnUiThread(new ChatPostRunnable(this, 3));
                  return;
               }
            } else if (tool == 8) {
               // Tools 8, 9 and 7 clear the menu flags directly instead of posting a runnable;
               // tools 8 and 9 also reset the input, while tool 7 keeps it.
               chat.sendSoundToTextMessage(chat.fileUuid, chat.fileUri, chat.fileName, chat.fileExt, false);
               chat.resetInput();
               chat.menuOpen = false;
               chat.toolPanelOpen = false;
            } else if (tool == 9) {
               chat.sendImageAnalysisMessage(false);
               chat.resetInput();
               chat.menuOpen = false;
               chat.toolPanelOpen = false;
            } else if (tool == 7) {
               chat.generateImage();
               chat.menuOpen = false;
               chat.toolPanelOpen = false;
            } else if (tool == 12) {
               // Tool 12 does its work in ChatUiRunnable 12 on the UI thread, then resets the
               // input and both flags here.
               Activity current = null;
               if (chat.activityRef != null) {
                  current = (Activity) chat.activityRef.get();
               }

               if (current != null) {
                  current.runOnUiThread(new ChatUiRunnable(chat, 12));
               }

               chat.resetInput();
               chat.menuOpen = false;
               chat.toolPanelOpen = false;
            }
         }
      } else if (action == 5) {
         if (chat.activityRef != null && chat.activityRef.get() != null) {
            // The popup anchors to the clicked view and hands selections to ModelMenuListener,
            // which receives this listener and, through it, the activity.
            PopupMenu menu = new PopupMenu((Context) chat.activityRef.get(), view);
            menu.getMenuInflater().inflate(R.menu.model_select_menu, menu.getMenu());
            menu.setOnMenuItemClickListener(new ModelMenuListener(this));
            menu.show();
         }
      } else if (action == 6) {
         // Three cases. If nothing is open, the menu opens. If a menu or tool panel is open,
         // everything closes, unless a tool with its own panel (11, 8, 9, 7 or 12) is selected and
         // that panel is still closed; then the menu is swapped for the tool panel.
         if (!chat.menuOpen && !chat.toolPanelOpen) {
            Object tag = chat.chatOptionsButton.getTag();
            // The tag mirrors the last drawable set, because the button cannot report its resource
            // id. The animation is restarted only when the icon is not already in the target form,
            // so repeat clicks don't replay it.
            if (tag == null || !(tag instanceof Integer) || (Integer) tag != R.drawable.avd_menu_to_keyboard) {
               chat.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
               chat.chatOptionsButton.setTag(R.drawable.avd_menu_to_keyboard);
               ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
            }

            (new Handler(Looper.getMainLooper())).postDelayed(new ChatViewRunnable(this, 0), 200L);
            // menuOpen is set at once while ChatViewRunnable 0 runs 200 ms later on the main
            // looper, so a second click inside that window already sees the menu as open.
            chat.menuOpen = true;
         } else if (chat.selectedTool != 11 && chat.selectedTool != 8 && chat.selectedTool != 9 && chat.selectedTool != 7 && chat.selectedTool != 12 || chat.toolPanelOpen) {
            Object tag = chat.chatOptionsButton.getTag();
            if (tag == null || !(tag instanceof Integer) || (Integer) tag != R.drawable.avd_keyboard_to_menu) {
               chat.chatOptionsButton.setImageResource(R.drawable.avd_keyboard_to_menu);
               chat.chatOptionsButton.setTag(R.drawable.avd_keyboard_to_menu);
               ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
            }

            // Closing hides every option panel and clears both flags, so the next click takes the
            // first branch and reopens the menu.
            chat.toolPanelOpen = false;
            chat.chatOptionsLayout.setVisibility(View.GONE);
            chat.attachedFileScrollView.setVisibility(View.GONE);
            chat.imageParametersLayout.setVisibility(View.GONE);
            chat.textToSpeechLayout.setVisibility(View.GONE);
            chat.menuOpen = false;
         } else {
            // Shows the selected tool's panel by hiding the tool chooser; menuOpen drops to false
            // while toolPanelOpen becomes true.
            chat.toolPanelOpen = true;
            chat.toolSelectionLayout.setVisibility(View.GONE);
            chat.menuOpen = false;
         }
      } else if (action == 7) {
         if (chat.activityRef != null && chat.activityRef.get() != null) {
            chat.showRealTimeSwitch();
            chat.enableVoiceButton();
            chat.resetInput();

            // Returns to plain chat: tool 10, real-time info off, voice back to "Alloy", then
            // UiActionRunnable 22 finishes the UI update on the UI thread.
            chat.selectedTool = 10;
            chat.toolPanelOpen = false;
            chat.realTimeInfoSwitch.setChecked(false);
            chat.voice = "Alloy";
            ((Activity) chat.activityRef.get()).runOnUiThread(new UiActionRunnable(this, 22));
         }
      } else if (action == 8) {
         if (chat.activityRef != null && chat.activityRef.get() != null) {
            // Without RECORD_AUDIO the click only requests it with request code 1, which reaches
            // the activity's permission result callback; recording starts on a later click.
            if (androidx.core.content.ContextCompat.checkSelfPermission((Context) chat.activityRef.get(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
               if (chat.activityRef != null && chat.activityRef.get() != null && androidx.core.content.ContextCompat.checkSelfPermission((Context) chat.activityRef.get(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                  androidx.core.app.ActivityCompat.requestPermissions((Activity) chat.activityRef.get(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                  return;
               }
            } else {
               int color;
               // isRecording holds the state from before this click. True stops the recognizer and
               // shows the checked icon with "Press to record"; false starts listening with
               // recognizerIntent and shows the pause icon with "Press to stop".
               if (chat.isRecording) {
                  color = Color.parseColor("#CC4343");
                  chat.voiceRecordButton.setImageTintList(ColorStateList.valueOf(color));
                  chat.voiceRecordButton.setImageDrawable(chat.getDrawable(R.drawable.radio_button_checked));
                  chat.speechRecognizer.stopListening();
                  chat.recordLabel.setText("Press to record");
               } else {
                  color = Color.parseColor("#B4B6B8");
                  chat.voiceRecordButton.setImageTintList(ColorStateList.valueOf(color));
                  chat.voiceRecordButton.setImageDrawable(chat.getDrawable(R.drawable.pause));
                  chat.speechRecognizer.startListening(chat.recognizerIntent);
                  chat.recordLabel.setText("Press to stop");
               }

               // Flips the flag after the UI shows the new state, e.g. false becomes true once
               // listening has started.
               chat.isRecording ^= true;
            }
         }
      } else {
         // Default action: the same plan gate, opening the picker for tool 8 with its result
         // returned through audioLauncher.
         if (chat.userPlan != null && !chat.userPlan.equalsIgnoreCase("free")) {
            if (chat.activityRef != null && chat.activityRef.get() != null) {
               (chat.audioLauncher).launch(new Intent((Context) chat.activityRef.get(), AttachFileActivity.class).putExtra("tool", 8).putExtra("userPlan", chat.userPlan));
            }
         } else if (chat.activityRef != null && chat.activityRef.get() != null && !chat.isTestLab()) {
            (chat).startActivity(new Intent((Context) chat.activityRef.get(), SettingsActivity.class).putExtra("upgradeNow", true));
         }

      }
   }
}
