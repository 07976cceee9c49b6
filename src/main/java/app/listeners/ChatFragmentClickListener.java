/*
 * Routes clicks on ChatFragment controls by the mode given at construction. Paid tools start
 * AttachFileActivity with a tool number or TextToSpeechActivity, while free or unknown plans are
 * sent to SettingsActivity for an upgrade. Other modes start or stop voice recording, open and
 * close the chat options menu with an animated icon, highlight one tools tab, or open
 * ModelSelectActivity for images. All shared state is on the fragment: planType gates the tools,
 * and isRecording, menuOpen and toolPanelOpen carry UI state from one click to the next.
 */
package app.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.ModelSelectActivity;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SettingsActivity;
import store.dynamicapps.aimaven.TextToSpeechActivity;

/**
 * Holds no state beyond fragment and mode, so every flag it reads or flips lives on the fragment,
 * and instances for different controls see each other's changes.
 */
public final class ChatFragmentClickListener implements View.OnClickListener {

    public final ChatFragment fragment;

    /**
     * Mode map for onClick: 0, 1, 9 and 10 open plan-gated tools, 2 posts a UI action, 3 toggles
     * voice recording, 4 opens or closes the options menu, 5 to 8 pick a tools tab, and any other
     * value opens ModelSelectActivity.
     */
    public final int mode;
    public ChatFragmentClickListener(ChatFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        switch (this.mode) {
            case 0:

                // A null planType counts as free, so users without a known plan get the upgrade
                // screen instead of the tool; while isRunningInTestLab is true this click does
                // nothing at all.
                if (fragment.planType == null || fragment.planType.equalsIgnoreCase("free")) {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        if (!ChatFragment.isRunningInTestLab(fragment)) {
                            // The upgrade screen goes through upgradeLauncher with upgradeNow
                            // true, the same launcher and extra used by modes 1, 9 and 10.
                            Intent goToUpgrade = new Intent(fragment.activityRef.get(), SettingsActivity.class);
                            goToUpgrade.putExtra("upgradeNow", true);
                            fragment.upgradeLauncher.launch(goToUpgrade);
                            // chatFragmentCounter is set to 1 only after the launch call and only
                            // when prefs exists; with null prefs the upgrade screen still opens.
                            // apply() writes the value asynchronously.
                            SharedPreferences prefs = fragment.prefs;
                            if (prefs != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("chatFragmentCounter", 1);
                                editor.apply();
                            }
                        }
                    }
                } else {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        Intent intent = new Intent(fragment.activityRef.get(), AttachFileActivity.class);
                        // The tool extra is 9 here, 8 in mode 9 and 11 in mode 10, and userPlan
                        // passes on the plan name that passed the gate, in its original case.
                        intent.putExtra("tool", 9);
                        intent.putExtra("userPlan", fragment.planType);

                        // Each tool uses its own launcher field on the fragment:
                        // imageAnalysisLauncher here, audioToTextLauncher in mode 9 and
                        // textAnalysisLauncher in mode 10.
                        fragment.imageAnalysisLauncher.launch(intent);
                    }
                }

                break;
            case 1:
                // Same free-plan gate and counter write as mode 0; only the paid branch differs.
                if (fragment.planType == null || fragment.planType.equalsIgnoreCase("free")) {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        if (!ChatFragment.isRunningInTestLab(fragment)) {
                            Intent goToUpgrade = new Intent(fragment.activityRef.get(), SettingsActivity.class);
                            goToUpgrade.putExtra("upgradeNow", true);
                            fragment.upgradeLauncher.launch(goToUpgrade);
                            SharedPreferences prefs = fragment.prefs;
                            if (prefs != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("chatFragmentCounter", 1);
                                editor.apply();
                            }
                        }
                    }
                } else {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        Intent intent = new Intent(fragment.activityRef.get(), TextToSpeechActivity.class);
                        // This branch opens TextToSpeechActivity through its own launcher, and
                        // it passes no plan extra.
                        fragment.textToSpeechLauncher.launch(intent);
                    }
                }
                break;
            case 2:
                // The work is posted to the UI thread as UiActionRunnable action 24, with this
                // listener as owner, and only while activityRef still holds an activity.
                if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                    ((Activity) fragment.activityRef.get()).runOnUiThread(
                            new UiActionRunnable(this, 24)
                    );
                }

                break;
            case 3:
                if (fragment.activityRef != null && fragment.activityRef.get() != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("item_list_id", "voice_button_chat_fragment_click");
                    bundle.putString("item_name", "voice_button_onclick");

                    // The select_item event is logged on every press before the permission check,
                    // so presses that only lead to a permission request are counted too.
                    fragment.analytics.logEvent("select_item", bundle);

                    if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.activityRef.get(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.activityRef.get(), android.Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 comes back with the permission result. This press
                            // neither starts recording nor flips isRecording, so the user must
                            // press again after granting.
                            androidx.core.app.ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
                        }

                    } else {

                        // isRecording is read before the flip at the end: false means this press
                        // starts listening with recognizerIntent and shows the pause icon and stop
                        // label; true stops listening and restores the record icon and label.
                        if (!fragment.isRecording) {
                            int color = Color.parseColor("#B4B6B8");
                            fragment.voiceRecordButton.setImageTintList(ColorStateList.valueOf(color));

                            fragment.voiceRecordButton.setImageDrawable(
                                    androidx.core.content.ContextCompat.getDrawable(fragment.activityRef.get(), R.drawable.pause));

                            fragment.speechRecognizer.startListening(fragment.recognizerIntent);
                            fragment.recordLabel.setText("Press to stop");
                        } else {
                            // These tint, icon and label values are the ones
                            // ChatDialogClickListener restores after a transcript dialog, so both
                            // paths leave the button in the same idle state.
                            int color = Color.parseColor("#CC4343");
                            fragment.voiceRecordButton.setImageTintList(ColorStateList.valueOf(color));

                            fragment.voiceRecordButton.setImageDrawable(
                                    androidx.core.content.ContextCompat.getDrawable(fragment.activityRef.get(), R.drawable.radio_button_checked));
                            fragment.speechRecognizer.stopListening();
                            fragment.recordLabel.setText("Press to record");
                        }

                        // The flag changes only after the recognizer call, so it matches the
                        // button: start leaves true, stop leaves false.
                        fragment.isRecording = !fragment.isRecording;
                    }
                }

                break;
            case 4:

                // The menu toggle needs a live activity and a callback, and the callback is cast
                // to MainActivity for setTabLayoutHidden, so any other callback type throws here.
                if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                    if (fragment.callback != null) {
                        // The opening branch runs only while menuOpen and toolPanelOpen are both
                        // false. The cast below assumes the menu-to-keyboard resource inflates to
                        // an AnimatedVectorDrawable.
                        if (!fragment.menuOpen && !fragment.toolPanelOpen) {

                            fragment.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
                            Drawable drawable = fragment.chatOptionsButton.getDrawable();
                            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                            avd.start();

                            ((MainActivity) fragment.callback).setTabLayoutHidden(true);

                            // The runnable is delayed 200 ms on the main looper, after the tab
                            // layout has been hidden.
                            new Handler(Looper.getMainLooper()).postDelayed(new ChatFragmentViewRunnable(ChatFragmentClickListener.this, 0), 200);
                            // menuOpen is set at once, before the delayed runnable fires, so a
                            // second click within those 200 ms already takes the closing branch.
                            fragment.menuOpen = true;
                        } else {
                            // For these selectedTool values a close takes two clicks: the first
                            // only hides the tool selection, the second runs the full close.
                            if (fragment.selectedTool == 11 || fragment.selectedTool == 8
                                    || fragment.selectedTool == 9 || fragment.selectedTool == 7
                                    || fragment.selectedTool == 12) {

                                // Example with selectedTool 8 after opening (menuOpen true,
                                // toolPanelOpen false): the first click sets toolPanelOpen true,
                                // hides toolSelectionLayout and clears menuOpen; the second click
                                // still fails the outer check on toolPanelOpen, so it runs the
                                // full close and resets toolPanelOpen.
                                if (!fragment.toolPanelOpen) {
                                    fragment.toolPanelOpen = true;
                                    fragment.toolSelectionLayout.setVisibility(View.GONE);
                                } else {

                                    fragment.chatOptionsButton.setImageResource(R.drawable.avd_keyboard_to_menu);
                                    Drawable drawable = fragment.chatOptionsButton.getDrawable();
                                    AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;

                                    avd.start();
                                    // Clearing toolPanelOpen here and menuOpen below sets both
                                    // flags back to false, so the next click opens the menu again.
                                    fragment.toolPanelOpen = false;

                                    ((MainActivity) fragment.callback).setTabLayoutHidden(false);
                                    fragment.chatOptionsLayout.setVisibility(View.GONE);
                                    fragment.attachedFileScrollView.setVisibility(View.GONE);
                                    fragment.imageParametersLayout.setVisibility(View.GONE);
                                    fragment.textToSpeechLayout.setVisibility(View.GONE);
                                }
                            } else {

                                // Every other selectedTool closes in one click, with the same
                                // steps as the second click above.
                                fragment.chatOptionsButton.setImageResource(R.drawable.avd_keyboard_to_menu);
                                Drawable drawable = fragment.chatOptionsButton.getDrawable();
                                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;

                                avd.start();
                                fragment.toolPanelOpen = false;

                                ((MainActivity) fragment.callback).setTabLayoutHidden(false);
                                fragment.chatOptionsLayout.setVisibility(View.GONE);
                                fragment.attachedFileScrollView.setVisibility(View.GONE);
                                fragment.imageParametersLayout.setVisibility(View.GONE);
                                fragment.textToSpeechLayout.setVisibility(View.GONE);
                            }



                            // menuOpen is cleared on both the half and the full close, so the
                            // next click takes the else branch only while toolPanelOpen is still
                            // true.
                            fragment.menuOpen = false;
                        }
                    }
                }



                break;
            case 5:
                // applyActiveToolStyle runs first; then this button gets the fill, stroke width
                // and stroke color and becomes activeToolButton. The selectTab indexes are 2 here,
                // 0 for education, 1 for image and 3 for speech to text.
                ChatFragment.applyActiveToolStyle(fragment);

                // A six-digit color has no alpha digits, so parseColor makes it opaque; it equals
                // the eight-digit value used by the other three tool buttons.
                int socialMediaColor = Color.parseColor("#1f242c");
                fragment.socialMediaButton.setBackgroundColor(socialMediaColor);
                fragment.socialMediaButton.setStrokeWidth(fragment.getStrokeWidthPx());
                fragment.socialMediaButton.setStrokeColorResource(R.color.ai_tools_stroke_color);

                // activeToolButton is set before selectTab, so anything selectTab triggers already
                // sees this button as the active one.
                fragment.activeToolButton = fragment.socialMediaButton;

                fragment.aiToolsFragment.selectTab(2);

                break;

            // Education button
            case 6:
                ChatFragment.applyActiveToolStyle(fragment);

                int educationColor = Color.parseColor("#FF1f242c");
                fragment.educationButton.setBackgroundColor(educationColor);
                fragment.educationButton.setStrokeWidth(fragment.getStrokeWidthPx());
                fragment.educationButton.setStrokeColorResource(R.color.ai_tools_stroke_color);

                fragment.activeToolButton = fragment.educationButton;
                fragment.aiToolsFragment.selectTab(0);

                break;

            // Image button
            case 7:
                ChatFragment.applyActiveToolStyle(fragment);

                int imageColor = Color.parseColor("#FF1f242c");
                fragment.imageButton.setBackgroundColor(imageColor);
                fragment.imageButton.setStrokeWidth(fragment.getStrokeWidthPx());
                fragment.imageButton.setStrokeColorResource(R.color.ai_tools_stroke_color);

                fragment.activeToolButton = fragment.imageButton;
                fragment.aiToolsFragment.selectTab(1);

                break;

            // Speech to text button
            case 8:
                ChatFragment.applyActiveToolStyle(fragment);

                int speechColor = Color.parseColor("#FF1f242c");
                fragment.speechToTextButton.setBackgroundColor(speechColor);
                fragment.speechToTextButton.setStrokeWidth(fragment.getStrokeWidthPx());
                fragment.speechToTextButton.setStrokeColorResource(R.color.ai_tools_stroke_color);

                fragment.activeToolButton = fragment.speechToTextButton;
                fragment.aiToolsFragment.selectTab(3);

                break;
            case 9:
                // Unlike modes 0, 1 and 10, the activity check comes before the plan check here;
                // the result is the same because both paths need the activity.
                if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                    if (fragment.planType == null || fragment.planType.equalsIgnoreCase("free")) {
                        if (!ChatFragment.isRunningInTestLab(fragment)) {
                            Intent goToUpgrade = new Intent(fragment.activityRef.get(), SettingsActivity.class);
                            goToUpgrade.putExtra("upgradeNow", true);
                            fragment.upgradeLauncher.launch(goToUpgrade);
                            SharedPreferences prefs = fragment.prefs;
                            if (prefs != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("chatFragmentCounter", 1);
                                editor.apply();
                            }
                        }
                    } else {
                        Intent intent = new Intent(fragment.activityRef.get(), AttachFileActivity.class);
                        intent.putExtra("tool", 8);
                        intent.putExtra("userPlan", fragment.planType);

                        fragment.audioToTextLauncher.launch(intent);
                    }
                }

                break;
            case 10:
                if (fragment.planType == null || fragment.planType.equalsIgnoreCase("free")) {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        if (!ChatFragment.isRunningInTestLab(fragment)) {
                            Intent goToUpgrade = new Intent(fragment.activityRef.get(), SettingsActivity.class);
                            goToUpgrade.putExtra("upgradeNow", true);
                            fragment.upgradeLauncher.launch(goToUpgrade);
                            SharedPreferences prefs = fragment.prefs;
                            if (prefs != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("chatFragmentCounter", 1);
                                editor.apply();
                            }
                        }
                    }
                } else {
                    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                        Intent intent = new Intent(fragment.activityRef.get(), AttachFileActivity.class);
                        intent.putExtra("tool", 11);
                        intent.putExtra("userPlan", fragment.planType);

                        fragment.textAnalysisLauncher.launch(intent);
                    }
                }

                break;
            // Any unlisted mode, negatives included, opens ModelSelectActivity with imageOnly true
            // and no plan gate, passing planType even when it is null.
            default:
                if (fragment.activityRef != null && fragment.activityRef.get() != null) {
                    Intent intent = new Intent(fragment.activityRef.get(), ModelSelectActivity.class);
                    intent.putExtra("userPlan", fragment.planType);
                    intent.putExtra("imageOnly", true);
                    fragment.imageCreatorLauncher.launch(intent);
                }
        }
    }
}
