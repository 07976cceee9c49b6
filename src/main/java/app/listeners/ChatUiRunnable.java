/*
 * Applies one of many changes to a ChatActivity's screen and fields, picked by an integer action
 * code fixed when the runnable is built. Each branch of run reads and writes the activity's public
 * fields and views directly, so the runnable must run on the main thread, as Android requires for
 * view changes. The shared field chat.state drives the send button: the default branch moves it
 * from 1 to 2 and shows the stop icon, case 5 moves it from 2 back to 1 with the paper-plane icon,
 * and case 9 stays in 2 but locks the controls. Case 7 rebuilds the screen from launch extras,
 * either by fetching a saved thread over HTTP for ChatResponseHandler or by reopening a tool panel
 * chosen by its tool code. Case 12 adds a text-to-speech message and hands it to a SpeechClient.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.view.View;
import android.widget.Toast;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import util.Helpers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.chat.socket.SpeechClient;
import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;

/**
 * Handles UI changes for the ChatActivity only.
 * @see ChatActivity
 */
public final class ChatUiRunnable implements Runnable {
    /**
     * The instance of the calling activity.
     */
    public final ChatActivity chat;
    /**
     * A code representing which action to perform.
     */
    public final int action;

    /**
     * Stores the activity and the action code.
     * @param action The code of the action to perform.
     * @param chat The ChatActivity instance.
     * @see ChatActivity
     */
    public ChatUiRunnable(final ChatActivity chat, final int action) {
        // Any int is accepted here: codes 0 to 18 pick a branch in run, and every other value,
        // negative ones included, reaches the default branch.
        this.action = action;
        this.chat = chat;
    }

    /**
     * Each call applies exactly one branch chosen by action; the runnable keeps no state of its
     * own beyond the two final fields.
     */
    @Override
    public void run() {
        // Arrow cases never fall through, so codes that behave the same (8, 10, 11, 14 and 15 all
        // scroll to the last message; 16 and 17 both show the full image options) are each written
        // out in full.
        switch(action) {
            case 0 -> {
                // The input view may still be null, so focus is only cleared when it exists; the
                // state check below runs either way.
                if(chat.chatInputText != null)
                    chat.chatInputText.clearFocus();
                // State 2 is the pending state set by the default branch; callOnClick only invokes
                // the attached click listener, without the sound and accessibility event that
                // performClick adds.
                if(chat.state == 2) {
                    chat.sendButton.callOnClick();
                }
            }
            case 1 -> {
                // The context comes from the activity's reference holder and is cast to Context
                // for the toast.
                Toast.makeText((Context) chat.activityRef.get(),"Permission to record audio was denied.",Toast.LENGTH_SHORT).show();
            }
            case 2 -> {
                // The toast is kept in chat.toast rather than only shown, so code elsewhere in the
                // activity can reach this same instance.
                chat.toast = Toast.makeText(chat.getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT);
                chat.toast.show();
            }
            case 3 -> {
                // The negative button gets ChatDialogListener mode 1 and the positive button mode
                // 0; what each does is decided inside that listener.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder((Context) chat.activityRef.get());

                builder.setTitle("Feature not available");
                builder.setMessage("This feature is available for subscribers only. Upgrade now to enjoy all the benefits and enhance your experience!");
                builder.setNegativeButton("Maybe later",new ChatDialogListener(chat,1));
                builder.setPositiveButton("Upgrade now",new ChatDialogListener(chat,0));

                Dialog dialog = builder.create();
                // The colour listener is attached before show, because an OnShowListener added
                // after the dialog appears would miss the show event, and the buttons only exist
                // once it is shown.
                dialog.setOnShowListener(new ChatDialogButtonColorListener(0));
                dialog.show();
            }
            case 4 -> {
                // Turns web search off and removes the real-time switch and its layout; case 13 is
                // the reverse, showing and enabling them, and both leave the switch unchecked and
                // searchEnabled false.
                chat.searchEnabled = false;
                chat.realTimeInfoSwitch.setChecked(false);
                chat.realTimeInfoSwitch.setVisibility(View.GONE);
                chat.realTimeInfoSwitch.setEnabled(false);
                chat.realTimeInfoLayout.setVisibility(View.GONE);
            }
            case 5 -> {
                // Ends a pending request: it acts only in state 2, returns to state 1, unlocks the
                // options button and input and restores the paper-plane icon on the send button.
                if(chat.state == 2) {
                    chat.chatOptionsButton.setEnabled(true);
                    chat.chatInputText.setEnabled(true);
                    chat.state = 1;
                    chat.sendButton.setImageResource(R.drawable.paper_plane);

                    if(chat.messages != null && chat.messages.size() > 0) {
                        //Stop the progress bar
                        ChatMessage message = (ChatMessage) Helpers.getFromEnd(chat.messages,1);
                        message.pending = false;

                        //Notify the UI thread
                        ChatMessageAdapter adapterHolder = chat.adapter;
                        // Only the last row is rebound: with five messages this reports position
                        // 4, count 1, so earlier rows are left untouched.
                        adapterHolder.notifyItemRangeChanged(chat.messages.size() - 1,1);
                    }

                    //Revert the stop button back to the send button
                    int color = Color.parseColor("#838489");

                    //Turn the send button on
                    chat.sendButton.setEnabled(true);
                    // Both the enabled flag and the tint are restored, since case 9 disables the
                    // send button and gives it a different tint.
                    chat.sendButton.setImageTintList(ColorStateList.valueOf(color));
                }
            }
            case 6 -> {
                // Resets the composer to plain chat: clears every trace of an attached file, sets
                // tool 10 and model 0, hides the attachment, tool-selection, options and speech
                // panels, and restores the default speech settings.
                chat.fileUri = null;
                chat.fileName = "";
                chat.fileUrl = "";
                chat.fileUuid = null;
                chat.chatInputText.setText("");
                chat.chatInputText.setHint("Chat message");
                // The input is re-enabled because tool 8 in case 7 locks it while a file waits to
                // be sent.
                chat.chatInputText.setEnabled(true);
                chat.selectedTool = 10;
                // fileSize is set before the label is rebuilt, so the size label reads "Size: "
                // followed by this value.
                chat.fileSize = "0 MB";
                chat.attachedFileNameLabel.setText("File name: ");
                Helpers.appendText(new StringBuilder("Size: "),chat.fileSize,chat.attachedFileSizeLabel);
                chat.attachedFileLayout.setVisibility(View.GONE);
                chat.toolSelectionLayout.setVisibility(View.GONE);
                chat.chatOptionsLayout.setVisibility(View.GONE);

                //Change the button
                Object tag = chat.chatOptionsButton.getTag();
                // The tag records which animated drawable the options button holds; the icon is
                // swapped and animated only when the tag is missing, not an Integer, or a
                // different drawable, so running this branch twice does not replay the animation.
                // Case 7 uses the same check with the opposite drawable.
                if (tag == null || !(tag instanceof Integer) || ((Integer) tag) != R.drawable.avd_keyboard_to_menu) {
                    chat.chatOptionsButton.setImageResource(R.drawable.avd_keyboard_to_menu);
                    // The tag is updated together with the image so the next check compares
                    // against the drawable now shown; the following cast needs the resource to be
                    // an animated vector for start to play.
                    chat.chatOptionsButton.setTag(R.drawable.avd_keyboard_to_menu);
                    ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
                }

                // Hides the speech panel that tool 12 opens in case 7.
                chat.textToSpeechLayout.setVisibility(View.GONE);
                //Reset the selected model
                chat.selectedModel = 0;

                //Remove the attachment from the UI
                chat.toolPanelOpen = false;
                // Both panel flags are cleared together; case 7 sets both together for each tool
                // that opens a panel.
                chat.menuOpen = false;

                //Reset the TTS options
                chat.ttsModel = "tts-1";
                chat.voice = "Alloy";

                //Update the UI
                chat.enableVoiceButton();
                // These activity methods run after every field above has been reset, so the voice
                // button and real-time switch return in the plain-chat state.
                chat.showRealTimeSwitch();
            }
            case 7 -> {
                // Restores the screen from chat.launchExtras, which must be set before this runs;
                // getBoolean yields false when savedChat is absent, which leads to the tool
                // branch.
                if(chat.launchExtras.getBoolean("savedChat")) {
                    // This threadId is the value sent as the threadId query parameter below.
                    chat.threadId = chat.launchExtras.getString("threadId");
                    chat.selectedTool = 10;
                    chat.selectedModel = 0;

                    //Show the progress bar while the chat is fetched from the backend
                    chat.progressBar.setVisibility(View.VISIBLE);

                    //Fetch the chat.
                    if(chat.activityRef != null && chat.activityRef.get() != null) {
                        //Add the options
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // A read timeout of zero means OkHttp applies no read timeout, so a slow
                        // reply does not fail the call.
                        builder.readTimeout(0, TimeUnit.MILLISECONDS);

                        //Add the authenticator that sets the Authorization header
                        builder.authenticator(new ApiAuthenticator((Context) chat.activityRef.get()));

                        //Instantiate the API client
                        OkHttpClient apiClient = builder.build();

                        //Build the request and setup the service's endpoint
                        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://api.chatservice.example/production/api/thread").newBuilder();
                        // addQueryParameter encodes the value; a null threadId adds the name with
                        // no value.
                        urlBuilder.addQueryParameter("threadId",chat.threadId);
                        HttpUrl url = urlBuilder.build();

                        //Set the url inside of the request
                        Request.Builder requestBuilder = new Request.Builder();
                        // No method is set, so the request defaults to GET; enqueue below runs it
                        // on OkHttp's own threads, reports to ChatResponseHandler mode 0 and
                        // returns at once, leaving the progress bar showing.
                        requestBuilder.url(url);

                        //Build the request
                        Request request = requestBuilder.build();

                        //Send the request and handle the response
                        apiClient.newCall(request).enqueue(new ChatResponseHandler(chat, 0));
                    }

                    // Runs whether or not the request was sent, including when activityRef is null
                    // or cleared.
                    chat.enableVoiceButton();
                } else {
                    // getInt returns -1 when tool is absent, and -1 reaches the innermost else,
                    // where it matches neither 13 nor 0 to 6, so only the hint is set.
                    chat.selectedTool = chat.launchExtras.getInt("tool",-1);
                    if(chat.selectedTool == 10) {
                        // Tool 10 is plain chat: the saved draft text goes back into the input.
                        chat.chatInputText.setText(chat.launchExtras.getString("chatInputText"));
                        chat.enableVoiceButton();
                        chat.showRealTimeSwitch();
                    } else if(chat.selectedTool == 8) {
                        // Tool 8 attaches a local file; get returns Object and is cast to Uri,
                        // while tool 9 reads the same key with getParcelable.
                        chat.fileUri = (Uri) chat.launchExtras.get("fileUri");
                        chat.fileName = chat.launchExtras.getString("fileName");
                        chat.fileSize = chat.launchExtras.getString("fileSize");

                        //The chat input text fields
                        String text = chat.launchExtras.getString("fileNameLabel");
                        // The labels are restored from the saved strings as given, unlike tool 9,
                        // which rebuilds them with Helpers.appendText.
                        chat.attachedFileNameLabel.setText(text);
                        text = chat.launchExtras.getString("fileSizeLabel");
                        chat.attachedFileSizeLabel.setText(text);

                        //The layouts
                        chat.attachedFileLayout.setVisibility(View.VISIBLE);

                        //Show the message box and the appropriate button
                        chat.toolPanelOpen = true;
                        chat.menuOpen = true;
                        // As this hint says, pressing send acts on the file, so below the voice
                        // button and real-time switch are turned off.
                        chat.chatInputText.setHint("Press send to transcribe");

                        //Hide the info widget at the top of the EditText widget
                        chat.documentContextLayout.setVisibility(View.GONE);

                        //Change the button
                        Object tag = chat.chatOptionsButton.getTag();
                        if (tag == null || !(tag instanceof Integer) || ((Integer) tag) != R.drawable.avd_menu_to_keyboard) {
                            chat.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
                            chat.chatOptionsButton.setTag(R.drawable.avd_menu_to_keyboard);
                            ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
                        }

                        chat.toolSelectionLayout.setVisibility(View.GONE);
                        chat.chatOptionsLayout.setVisibility(View.VISIBLE);

                        //Show the attachment and disable the message box
                        chat.disableVoiceButton();
                        chat.hideRealTimeSwitch();
                        // Disabled after its hint is set, so the hint stays visible while typing
                        // is blocked.
                        chat.chatInputText.setEnabled(false);
                    } else {
                        if(chat.selectedTool == 11) {
                            // Tool 11 restores a file together with the document-context text and
                            // draft input.
                            chat.chatInputText.setText(chat.launchExtras.getString("chatInputText"));
                            // Tool 11 is the only path in this file that makes
                            // documentContextLayout visible; every other tool hides it.
                            chat.documentContext.setText(chat.launchExtras.getString("documentContext"));
                            chat.fileUri = (Uri) chat.launchExtras.get("fileUri");
                            chat.fileName = chat.launchExtras.getString("fileName");
                            chat.fileSize = chat.launchExtras.getString("fileSize");

                            //The chat input text fields
                            String text = chat.launchExtras.getString("fileNameLabel");
                            chat.attachedFileNameLabel.setText(text);
                            text = chat.launchExtras.getString("fileSizeLabel");
                            chat.attachedFileSizeLabel.setText(text);

                            //The file info widget
                            chat.attachedFileLayout.setVisibility(View.VISIBLE);

                            //Show the message box and the appropriate button
                            chat.menuOpen = true;
                            chat.toolPanelOpen = true;

                            //Show the info widget at the top of the EditText widget
                            chat.documentContextLayout.setVisibility(View.VISIBLE);

                            //Change the button
                            Object tag = chat.chatOptionsButton.getTag();
                            if (tag == null || !(tag instanceof Integer) || ((Integer) tag) != R.drawable.avd_menu_to_keyboard) {
                                chat.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
                                chat.chatOptionsButton.setTag(R.drawable.avd_menu_to_keyboard);
                                ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
                            }

                            chat.toolSelectionLayout.setVisibility(View.GONE);
                            chat.chatOptionsLayout.setVisibility(View.VISIBLE);
                            chat.enableVoiceButton();
                        } else if(chat.selectedTool == 9) {
                            chat.chatInputText.setText(chat.launchExtras.getString("chatInputText"));
                            // Tool 9 has three sources, checked in order: a URL, then a file uuid,
                            // then a local uri; when both a URL and a uuid are present, the URL
                            // wins.
                            chat.fileUrl = chat.launchExtras.getString("fileURL",null);
                            chat.fileUuid = chat.launchExtras.getString("fileUuid",null);

                            if(chat.fileUrl != null) {
                                //The chat input text fields
                                chat.fileName = chat.fileUrl;
                                // A URL has no size, so "0 MB" is stored and the size label
                                // hidden, though its text is still set.
                                chat.fileSize = "0 MB";
                                Helpers.appendText(new StringBuilder("Web URL: "),chat.fileName,chat.attachedFileNameLabel);
                                chat.attachedFileSizeLabel.setVisibility(View.GONE);
                                chat.attachedFileSizeLabel.setText("Size: " + "0 MB");
                            } else if(chat.fileUuid != null) {
                                //The chat input text fields
                                chat.fileName = chat.launchExtras.getString("fileName");
                                // A uuid-backed file takes its name and size from the extras and
                                // shows the size label.
                                chat.fileSize = chat.launchExtras.getString("fileSize");
                                Helpers.appendText(new StringBuilder("File name: "),chat.fileName,chat.attachedFileNameLabel);
                                chat.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                                chat.attachedFileSizeLabel.setText("Size: " + chat.fileSize);
                            } else {
                                // With neither URL nor uuid, the local uri, name and size come
                                // from the extras.
                                chat.fileUri = chat.launchExtras.getParcelable("fileUri");
                                chat.fileName = chat.launchExtras.getString("fileName");
                                chat.fileSize = chat.launchExtras.getString("fileSize");
                                //The chat input text fields
                                Helpers.appendText(new StringBuilder("File name: "),chat.fileName,chat.attachedFileNameLabel);
                                chat.attachedFileSizeLabel.setVisibility(View.VISIBLE);
                                Helpers.appendText(new StringBuilder("Size: "),chat.fileSize,chat.attachedFileSizeLabel);
                                chat.attachedFileLayout.setVisibility(View.VISIBLE);
                                chat.documentContextLayout.setVisibility(View.GONE);
                            }

                            // Set again after the three branches so the attachment row shows for
                            // every source, not only the local-file one.
                            chat.attachedFileLayout.setVisibility(View.VISIBLE);

                            //Show the message box and the appropriate button
                            chat.toolPanelOpen = true;
                            chat.menuOpen = true;

                            //Hide the info widget at the top of the EditText widget
                            chat.documentContextLayout.setVisibility(View.GONE);

                            //Change the button
                            Object tag = chat.chatOptionsButton.getTag();
                            if (tag == null || !(tag instanceof Integer) || ((Integer) tag) != R.drawable.avd_menu_to_keyboard) {
                                chat.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
                                chat.chatOptionsButton.setTag(R.drawable.avd_menu_to_keyboard);
                                ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
                            }

                            //Update the visibility
                            chat.toolSelectionLayout.setVisibility(View.GONE);
                            chat.chatOptionsLayout.setVisibility(View.VISIBLE);
                            chat.enableVoiceButton();
                        } else if(chat.selectedTool == 7) {
                            // Tool 7 restores an image request; the imageParameters bundle must
                            // hold size and prompt, and selectedModel decides which extra fields
                            // appear.
                            chat.imageParameters = chat.launchExtras.getBundle("imageParameters");
                            chat.selectedModel = chat.launchExtras.getInt("selectedModel");

                            // The size is written before the model check, so it shows even when
                            // selectedModel is neither 3 nor 4; model 3 writes it again.
                            String string = chat.imageParameters.getString("size");
                            chat.imageParametersSize.setText(string);
                            chat.chatInputText.setText(chat.imageParameters.getString("prompt"));
                            chat.chatInputText.setHint("Enter image description here");
                            chat.enableVoiceButton();

                            // Model 3 hides quality and style, model 4 fills and shows them, and
                            // any other model leaves their visibility as it was.
                            if(chat.selectedModel == 3) {
                                chat.imageParametersModel.setText("DALL·E 2");
                                chat.imageParametersSize.setText(string);
                                chat.imageParametersQuality.setVisibility(View.GONE);
                                chat.imageParametersQualityLabel.setVisibility(View.GONE);
                                chat.imageParametersStyle.setVisibility(View.GONE);
                                chat.imageParametersStyleLabel.setVisibility(View.GONE);
                            } else if(chat.selectedModel == 4) {
                                chat.imageParametersModel.setText("DALL·E 3");
                                string = chat.imageParameters.getString("quality");
                                chat.imageParametersQuality.setText(string);
                                string = chat.imageParameters.getString("style");
                                chat.imageParametersStyle.setText(string);
                                chat.imageParametersQuality.setVisibility(View.VISIBLE);
                                chat.imageParametersQualityLabel.setVisibility(View.VISIBLE);
                                chat.imageParametersStyle.setVisibility(View.VISIBLE);
                                chat.imageParametersStyleLabel.setVisibility(View.VISIBLE);
                            }

                            //Set the layout
                            chat.imageParametersLayout.setVisibility(View.VISIBLE);
                            chat.menuOpen = true;
                            chat.toolPanelOpen = true;
                            chat.documentContextLayout.setVisibility(View.GONE);

                            //Change the button
                            Object tag = chat.chatOptionsButton.getTag();
                            if (tag == null || !(tag instanceof Integer) || ((Integer) tag) != R.drawable.avd_menu_to_keyboard) {
                                chat.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
                                chat.chatOptionsButton.setTag(R.drawable.avd_menu_to_keyboard);
                                ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
                            }

                            //Update the visibility of the tool's layouts
                            chat.toolSelectionLayout.setVisibility(View.GONE);
                            chat.chatOptionsLayout.setVisibility(View.VISIBLE);
                        } else if(chat.selectedTool == 12) {
                            // Tool 12 restores text-to-speech: voice and text come from the
                            // extras, the image panel is hidden and the speech panel is shown.
                            chat.voice = chat.launchExtras.getString("voice");
                            chat.chatInputText.setText(chat.launchExtras.getString("text"));
                            chat.chatInputText.setHint("Enter text to convert to speech.");
                            chat.imageParametersLayout.setVisibility(View.GONE);
                            chat.menuOpen = true;
                            chat.toolPanelOpen = true;
                            chat.documentContextLayout.setVisibility(View.GONE);

                            Object tag = chat.chatOptionsButton.getTag();
                            if (tag == null || !(tag instanceof Integer) || ((Integer) tag) != R.drawable.avd_menu_to_keyboard) {
                                chat.chatOptionsButton.setImageResource(R.drawable.avd_menu_to_keyboard);
                                chat.chatOptionsButton.setTag(R.drawable.avd_menu_to_keyboard);
                                ((AnimatedVectorDrawable) chat.chatOptionsButton.getDrawable()).start();
                            }

                            //Update the visibility of the tool's layouts
                            chat.toolSelectionLayout.setVisibility(View.GONE);
                            chat.chatOptionsLayout.setVisibility(View.VISIBLE);
                            chat.textToSpeechLayout.setVisibility(View.VISIBLE);
                            chat.enableVoiceButton();
                        } else {
                            chat.chatInputText.setHint("Chat message");

                            // Codes 13 and 0 to 6 re-run a tool: it is reset to plain chat (tool
                            // 10, model 0), the saved JSON goes to pendingPrompt and send is
                            // pressed. For example, tool 3 qualifies and tool 14 does not.
                            if(chat.selectedTool == 13 || (chat.selectedTool >= 0 && chat.selectedTool <= 6)) {
                                //Restart the AI tool process to generate an updated response
                                chat.selectedTool = 10;
                                chat.selectedModel = 0;

                                //Manually set the prompt from the Bundle and perform a button press operation
                                BaseBundle toolBundle = chat.launchExtras.getBundle("toolBundle");
                                // toolBundle must be present for these codes; it supplies both the
                                // input text and the tool JSON.
                                String chatInput = toolBundle.getString("chatInput");
                                // pendingPrompt and the input are set before the click, so both
                                // are in place when the send button's listener runs.
                                chat.pendingPrompt = toolBundle.getString("toolJSONString");
                                chat.chatInputText.setText(chatInput);
                                // performClick, unlike callOnClick in case 0, also plays the click
                                // sound and sends the accessibility click event.
                                chat.sendButton.performClick();
                            }
                        }
                        // Together with tool 8's own call, every tool other than 10 ends with the
                        // real-time switch hidden.
                        chat.hideRealTimeSwitch();
                    }

                    //Remove the bundle
                    chat.launchExtras = null;
                }
            }
            case 8 -> {
                // messages must be non-null here, unlike case 12, which checks it first.
                chat.chatRecyclerView.scrollToPosition(chat.messages.size() - 1);
            }
            case 9 -> {
                // Like case 5 this needs state 2 and stops the last row's progress, but state
                // stays 2, the options button is disabled, and when a message exists the send
                // button is disabled and retinted instead of re-enabled.
                if(chat.state == 2) {
                    chat.chatOptionsButton.setEnabled(false);
                    chat.sendButton.setImageResource(R.drawable.paper_plane);

                    if(chat.messages != null && chat.messages.size() > 0) {
                        //Stop the progress bar
                        ChatMessage message = (ChatMessage) chat.messages.get(chat.messages.size() - 1);
                        message.pending = false;

                        //Notify the UI thread
                        ChatMessageAdapter adapterHolder = chat.adapter;
                        adapterHolder.notifyItemRangeChanged(chat.messages.size() - 1,1);

                        //Revert the stop button back to the send button
                        int color = Color.parseColor("#808080");

                        //Turn the send button off
                        chat.sendButton.setEnabled(false);
                        chat.sendButton.setImageTintList(ColorStateList.valueOf(color));
                    }
                }
            }
            case 10 -> {
                chat.chatRecyclerView.scrollToPosition(chat.messages.size() - 1);
            }
            case 11 -> {
                chat.chatRecyclerView.scrollToPosition(chat.messages.size() - 1);
            }
            case 12 -> {
                // Returns without change when there is no message list; otherwise it enters the
                // pending state, appends the user's message and a loading placeholder, and sends
                // the text for speech.
                if(chat.messages == null)
                    return;

                //Clear any left over data
                chat.pendingPrompt = null;

                //Remove the pending message and clear out the Stringbuilder
                chat.enterPendingState();
                // The stream buffer is emptied so the reply streamed into it starts from nothing.
                chat.streamBuffer.setLength(0);

                if (chat.textToSpeechClient == null) {
                    // The SpeechClient is created once and reused on later calls; activeClient is
                    // then pointed at it.
                    chat.textToSpeechClient = new SpeechClient((Context) chat.activityRef.get());
                }
                chat.activeClient = chat.textToSpeechClient;

                //Add the message that the user submitted to the ArrayList
                ChatMessage message = new ChatMessage(chat.chatInputText.getText().toString(), UUID.randomUUID(), chat.searchEnabled);
                // The message takes the voice and model chosen now, and the constructor above
                // captured searchEnabled before it is cleared below.
                message.type = 12;
                message.voice = chat.voice;
                message.model = chat.ttsModel;
                chat.messages.add(message);
                // The input is cleared only after its text has been copied into the message.
                chat.chatInputText.setText("");

                //Add an empty message that will be filled as the response pours in
                ChatMessage placeholder = new ChatMessage("", true, UUID.randomUUID());
                // The placeholder starts with empty text and is flagged loading, so its row can
                // show progress until the reply fills it.
                placeholder.type = 12;
                placeholder.loading = true;
                chat.messages.add(placeholder);

                //Notify the ChatAdapter that the dataset has changed
                ChatMessageAdapter adapterHolder = chat.adapter;
                // The user message sits at size - 2 and the placeholder at size - 1; starting from
                // four messages they land at 4 and 5, and position 4 is reported.
                adapterHolder.notifyItemInserted(chat.messages.size() - 2);
                // searchEnabled is reset so the next message starts with search off; the text,
                // model and voice then go to the speech client with the thread id, with
                // ChatSocketCallback and ChatResponseHandler, both mode 0, receiving the results.
                chat.searchEnabled = false;
                //Scroll to the last element
                chat.chatRecyclerView.scrollToPosition(chat.messages.size() - 1);
                //Send the text to the SpeechClient and wait for a response
                chat.textToSpeechClient.textToSpeech(chat.threadId,null,message.text,message.model,message.voice, new ChatSocketCallback(chat, 0),new ChatResponseHandler(chat, 0));
            }
            case 13 -> {
                // Shows and enables the real-time switch again, unchecked and with search off,
                // undoing case 4.
                chat.searchEnabled = false;
                chat.realTimeInfoSwitch.setChecked(false);
                chat.realTimeInfoSwitch.setVisibility(View.VISIBLE);
                chat.realTimeInfoSwitch.setEnabled(true);
                chat.realTimeInfoLayout.setVisibility(View.VISIBLE);
            }
            case 14 -> {
                chat.chatRecyclerView.scrollToPosition(chat.messages.size() - 1);
            }
            case 15 -> {
                chat.chatRecyclerView.scrollToPosition(chat.messages.size() - 1);
            }
            case 16 -> {
                //Restore the visibility of all image option layouts
                chat.imageParametersQuality.setVisibility(View.VISIBLE);
                chat.imageParametersQualityLabel.setVisibility(View.VISIBLE);
                chat.imageParametersStyle.setVisibility(View.VISIBLE);
                chat.imageParametersStyleLabel.setVisibility(View.VISIBLE);
                chat.imageParametersLayout.setVisibility(View.VISIBLE);
                chat.toolSelectionLayout.setVisibility(View.GONE);
                chat.chatOptionsLayout.setVisibility(View.VISIBLE);
            }
            case 17 -> {
                //Restore the visibility of all image option layouts
                chat.imageParametersQuality.setVisibility(View.VISIBLE);
                chat.imageParametersQualityLabel.setVisibility(View.VISIBLE);
                chat.imageParametersStyle.setVisibility(View.VISIBLE);
                chat.imageParametersStyleLabel.setVisibility(View.VISIBLE);
                chat.imageParametersLayout.setVisibility(View.VISIBLE);
                chat.toolSelectionLayout.setVisibility(View.GONE);
                chat.chatOptionsLayout.setVisibility(View.VISIBLE);
            }
            case 18 -> {
                if(chat.adapter != null) {
                    // notifyDataSetChanged rebinds every visible row, unlike the single-row
                    // updates in cases 5 and 9.
                    chat.adapter.notifyDataSetChanged();
                }
            }
            default -> {
                // Any unmatched code marks a request as started: only from state 1, and only when
                // the send button and stream buffer exist, it sets state 2, shows the stop icon
                // and empties the buffer. From state 2 it does nothing, so a repeat call does not
                // clear a buffer that is filling.
                if(chat.sendButton != null && chat.streamBuffer != null && chat.state == 1) {
                    //Set the state to pending
                    chat.state = 2;

                    //Change the send button to the stop button
                    chat.sendButton.setImageResource(R.drawable.stop);

                    //Clear the response StringBuilder
                    chat.streamBuffer.setLength(0);
                }
            }
        }
    }
}
