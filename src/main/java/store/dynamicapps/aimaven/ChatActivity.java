/*
 * Drives one chat screen. onCreate finds the views, binds each control to a listener object built
 * from this activity and an integer action code, registers the result launchers and sets up speech
 * recognition. A new send appends a user message and a loading placeholder to the shared messages
 * list and clears streamBuffer. It then opens a WebSocket on that mode's client, either directly
 * or from a file-upload callback, with listener objects that report back through handler objects
 * holding this activity. The poll methods reuse the same per-mode clients with a given thread id.
 * Most UI helpers reach the main thread through activityRef, and the lifecycle methods stop audio
 * and close the active client.
 */
package store.dynamicapps.aimaven;

import app.listeners.ChatCloseRunnable;
import app.listeners.ChatUiRunnable;
import app.listeners.ChatUiUpdater;
import app.listeners.ChatClickListener;
import app.listeners.ChatMessage;
import app.listeners.ChatMessageAdapter;
import app.listeners.RecognitionCallback;
import app.listeners.ApiAuthenticator;
import app.listeners.ChatResponseHandler;
import app.listeners.ChatSocketCallback;
import app.listeners.CheckedChangeListener;
import app.listeners.ChatActivityResultListener;
import app.listeners.BackArrowClickListener;
import app.listeners.MultiActionClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;

import app.chat.socket.ChatClient;
import app.chat.socket.ImageUploadHandler;
import app.chat.socket.ChatStreamListener;
import app.chat.socket.ChatSession;
import app.chat.socket.AudioUploadHandler;
import app.chat.socket.ErrorToNull;
import app.chat.socket.TextAnalysisListener;
import app.chat.socket.ChatSocketListener;
import app.chat.socket.MediaRequestListener;
import app.chat.socket.PollingListener;
import app.chat.socket.DocumentUploadHandler;

import app.chat.socket.SpeechClient;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import io.noties.markwon.Markwon;
import io.noties.markwon.SoftBreakAddsNewLinePlugin;
import io.noties.markwon.ext.latex.JLatexMathPlugin;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.listeners.SoundToTextCallback;

import util.Helpers;

import runnables.UiRunnable;

import scroll.ScrollListener;

import okhttp3.OkHttpClient;

/**
 * Hosts a single chat screen that switches between several request modes (chat, file chat, image
 * generation, document analysis, speech). Each mode lazily creates its own client and records it
 * in activeClient, so lifecycle teardown closes whichever client was used last.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * This is the one list the adapter renders. New sends append a user message and then a
     * placeholder, and the retry paths read the user message back from the second-to-last slot, so
     * entries must not be reordered between a send and its retry.
     */
    public ArrayList<ChatMessage> messages;
    public ChatMessageAdapter adapter;
    public RecyclerView chatRecyclerView;
    public MaterialToolbar chatTopToolBar;
    public LinearLayoutCompat realTimeInfoLayout;
    public Switch realTimeInfoSwitch;
    public View chatInputLayout;
    public LinearLayoutCompat chatOptionsLayout, clearButton, voiceButton;
    public TextView attachedFileNameLabel, selectedModelText, attachedFileSizeLabel,
            imageParametersModel, imageParametersQualityLabel,
            imageParametersQuality, imageParametersSize, imageParametersStyle,
            imageParametersStyleLabel, textToSpeechModelLabel, recordLabel, voiceTextView, voiceTranscriptTextView;
    public ImageButton chatOptionsButton, voiceRecordButton, sendButton;
    public ImageView voiceImageView;
    public TextInputEditText documentContext, chatInputText;
    public LinearLayoutCompat documentContextLayout, imageParametersLayout, textToSpeechLayout,
            toolSelectionLayout, attachedFileLayout;
    public ScrollView attachedFileScrollView;
    /**
     * Weak reference to this activity, through which most helpers reach the UI thread. onDestroy
     * clears it, and after that every helper that checks it returns without doing anything.
     */
    public WeakReference<Activity> activityRef;
    public ProgressBar progressBar, loadingProgressBar;
    public Toast toast;
    public SharedPreferences prefs;
    public SpeechRecognizer speechRecognizer;
    public Intent recognizerIntent;
    public String fileUrl, fileName, fileExt;
    /**
     * A null fileUuid makes the document and sound senders upload the file before opening the
     * socket. Image analysis uploads only when fileUrl is also null.
     */
    public String fileUuid = null;
    public Uri fileUri = null;
    /**
     * generateImage reads the keys model, size, quality and style from this bundle, and it also
     * writes the current prompt back under "prompt".
     */
    public Bundle imageParameters;
    public ActivityResultLauncher imageCreatorLauncher, imageReaderLauncher,
            audioLauncher, textAnalysisLauncher, textToSpeechLauncher;
    public View overlayView;
    /**
     * Each mode has one client, created lazily with its own index (chat 0, image analysis 1, image
     * 2, sound to text 3, text analysis 4). A mode's send and poll methods create it with the same
     * index, so both use one client.
     */
    public ChatClient chatClient, imageAnalysisClient, imageClient, soundToTextClient, textAnalysisClient;
    /**
     * This SpeechClient and the ChatClients are all assigned to activeClient, so each is a
     * ChatSession.
     */
    public SpeechClient textToSpeechClient;
    /**
     * Each send or poll method sets this to the client it just used, so onStop and onDestroy close
     * only the most recently used client.
     */
    public ChatSession activeClient;
    public MediaPlayer mediaPlayer;
    /**
     * Extra prompt for the next chat request only. sendChatMessage copies it and sets it to null
     * before building the request, so a later send never repeats it.
     */
    public String pendingPrompt;
    public int selectedTool = -1;
    /**
     * Cleared at the start of each new send; retries of image analysis, chat and document requests
     * keep its contents. Other classes reach it through getStreamBuffer.
     */
    public final StringBuilder streamBuffer = new StringBuilder();
    public ReviewManager reviewManager;
    public Markwon markdownRenderer;
    /**
     * Null until setThreadId stores one. Each send method passes the current value, so every
     * request after that carries the same thread id.
     */
    public String threadId = null;
    public boolean hasPermissionFlag = false;
    public final StringBuilder transcriptBuilder = new StringBuilder();
    public int selectedModel = 0;
    public int state = 1;
    public String ttsModel = "tts-1";
    public String voice = "Alloy";
    public String userPlan = "free";

    /**
     * Set in onCreate only when the launching intent carries extras; otherwise they stay false and
     * null.
     */
    public boolean hasExtrasFlag = false;
    public Bundle launchExtras = null;
    /**
     * Copied into the next chat message when it is created. sendChatMessage then resets it to
     * false.
     */
    public boolean searchEnabled = false;
    public boolean voiceFlag = false;
    public boolean streamingFlag = false;
    public boolean isTestLab = false;
    /**
     * Time in milliseconds of the last back press that did not leave the screen. Because it starts
     * at 0, the first press never leaves.
     */
    public long lastBackPressTime = 0L;
    // The attached file's size label, such as "2.5 MB"; "0 MB" for a web URL.
    public String fileSize;
    // The record button is listening; a recognition end or error then starts listening again.
    public boolean isRecording = false;
    // The options panel is open (menuOpen), and a tool's own panel has replaced the tool
    // selection in it (toolPanelOpen).
    public boolean menuOpen = false;
    public boolean toolPanelOpen = false;
    // The in-app review has been asked for once in this chat.
    public boolean reviewRequested = false;

    /**
     * Wires every view to its listener and result launcher, sets up speech recognition, and keeps
     * the launch extras and preferences. The registerForActivityResult calls must happen here,
     * before the activity is started, as the Activity Result API requires.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Created before anything else, because the Glide call below and every later helper reach
        // the activity through this reference.
        activityRef = new WeakReference<>(this);
        isTestLab = isTestLab();

        Context ctx = getApplicationContext();
        // Falls back to the activity itself when no application context is returned, so the review
        // manager always gets a context.
        if (ctx == null) ctx = this;

        reviewManager = ReviewManagerFactory.create(ctx);
        // Empties Glide's in-memory image cache on entry; onDestroy does the same on exit.
        Glide.get(activityRef.get()).clearMemory();

        loadingProgressBar = findViewById(R.id.loadingProgressbar);
        overlayView = findViewById(R.id.overlayView);

        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        chatRecyclerView.addOnScrollListener(new ScrollListener(this, 1));

        messages = new ArrayList<>();
        // The adapter is built on the messages list, so a send method only has to append to that
        // list and notify the adapter.
        adapter = new ChatMessageAdapter(this, messages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(adapter);
        // With no item animator, a changed row, such as a placeholder being updated, is redrawn
        // without a change animation.
        chatRecyclerView.setItemAnimator(null);

        progressBar = findViewById(R.id.progressBar);

        chatTopToolBar = findViewById(R.id.chatTopToolBar);
        setSupportActionBar(chatTopToolBar);
        chatTopToolBar.setNavigationOnClickListener(
                new BackArrowClickListener(this, 4));
        chatTopToolBar.setOnMenuItemClickListener(new ChatResponseHandler(this, 4));

        realTimeInfoLayout = findViewById(R.id.realTimeInfoLayout);
        realTimeInfoSwitch = findViewById(R.id.realTimeInfoSwitch);
        realTimeInfoSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

        // Markdown renderer used to display chat messages
        markdownRenderer = Markwon.builder(this)
                .usePlugin(SoftBreakAddsNewLinePlugin.create())
                .usePlugin(MarkwonInlineParserPlugin.create())
                .usePlugin(JLatexMathPlugin.create(48F, builder -> builder.inlinesEnabled(true)))
                .build();

        chatInputLayout = findViewById(R.id.chatInputLayout);
        LinearLayoutCompat chatInputLinearLayout = chatInputLayout.findViewById(R.id.chatInputLinearLayout);
        documentContextLayout = chatInputLayout.findViewById(R.id.documentContextLayout);
        documentContext = chatInputLayout.findViewById(R.id.documentContext);
        toolSelectionLayout = chatInputLayout.findViewById(R.id.toolSelectionLayout);
        textToSpeechLayout = chatInputLayout.findViewById(R.id.textToSpeechLayout);
        textToSpeechModelLabel = chatInputLayout.findViewById(R.id.textToSpeechModelLabel);
        imageParametersLayout = chatInputLayout.findViewById(R.id.imageParametersLayout);
        imageParametersModel = chatInputLayout.findViewById(R.id.imageParametersModel);
        imageParametersSize = chatInputLayout.findViewById(R.id.imageParametersSize);
        imageParametersQuality = chatInputLayout.findViewById(R.id.imageParametersQuality);
        imageParametersQualityLabel = chatInputLayout.findViewById(R.id.imageParametersQualityLabel);
        imageParametersStyle = chatInputLayout.findViewById(R.id.imageParametersStyle);
        imageParametersStyleLabel = chatInputLayout.findViewById(R.id.imageParametersStyleLabel);
        chatOptionsLayout = chatInputLayout.findViewById(R.id.chatOptionsLayout);
        chatOptionsButton = chatInputLayout.findViewById(R.id.chatOptionsButton);
        chatOptionsButton.setOnClickListener(new ChatClickListener(this, 6));
        clearButton = chatInputLayout.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new ChatClickListener(this, 7));
        voiceButton = chatInputLayout.findViewById(R.id.voiceButton);
        voiceImageView = chatInputLayout.findViewById(R.id.voiceImageView);
        voiceTextView = chatInputLayout.findViewById(R.id.voiceTextView);

        // Inflated with no parent, so it is not part of the screen here. The voice button's
        // listener receives it, and the record button and transcript view inside it are wired now.
        View voiceLayout = getLayoutInflater().inflate(R.layout.voice_layout, null);
        voiceTranscriptTextView = voiceLayout.findViewById(R.id.voiceTranscriptTextView);
        voiceTranscriptTextView.setMovementMethod(new ScrollingMovementMethod());
        recordLabel = voiceLayout.findViewById(R.id.recordLabel);

        voiceRecordButton = voiceLayout.findViewById(R.id.voiceRecordButton);
        voiceRecordButton.setOnClickListener(new ChatClickListener(this, 8));
        voiceButton.setOnClickListener(new MultiActionClickListener(2, this, voiceLayout));

        // Each tool row follows the same pattern. Its click listener takes the row's action code,
        // and its launcher delivers results to ChatActivityResultListener with the tool's own
        // index.
        LinearLayoutCompat chatOptionsAudioToTextLayout = chatInputLayout.findViewById(R.id.chatOptionsAudioToTextLayout);
        chatOptionsAudioToTextLayout.setOnClickListener(new ChatClickListener(this, 9));
        StartActivityForResult audioToTextContract = new StartActivityForResult();
        audioLauncher = registerForActivityResult(audioToTextContract, new ChatActivityResultListener(this, 0));

        LinearLayoutCompat chatOptionsTextAnalysisLayout = chatInputLayout.findViewById(R.id.chatOptionsTextAnalysisLayout);
        chatOptionsTextAnalysisLayout.setOnClickListener(new ChatClickListener(this, 0));
        StartActivityForResult textAnalysisContract = new StartActivityForResult();
        textAnalysisLauncher = registerForActivityResult(textAnalysisContract, new ChatActivityResultListener(this, 1));

        LinearLayoutCompat chatOptionsImageCreatorLayout = chatInputLayout.findViewById(R.id.chatOptionsImageCreatorLayout);
        chatOptionsImageCreatorLayout.setOnClickListener(new ChatClickListener(this, 1));
        StartActivityForResult imageCreatorContract = new StartActivityForResult();
        imageCreatorLauncher = registerForActivityResult(imageCreatorContract, new ChatActivityResultListener(this, 2));

        documentContextLayout = chatInputLayout.findViewById(R.id.documentContextLayout);
        LinearLayoutCompat chatOptionsImageReaderLayout = chatInputLayout.findViewById(R.id.chatOptionsImageReaderLayout);
        chatOptionsImageReaderLayout.setOnClickListener(new ChatClickListener(this, 2));
        StartActivityForResult imageReaderContract = new StartActivityForResult();
        imageReaderLauncher = registerForActivityResult(imageReaderContract, new ChatActivityResultListener(this, 3));

        LinearLayoutCompat chatOptionsTextToSpeechLayout = chatInputLayout.findViewById(R.id.chatOptionsTextToSpeechLayout);
        chatOptionsTextToSpeechLayout.setOnClickListener(new ChatClickListener(this, 3));
        StartActivityForResult textToSpeechContract = new StartActivityForResult();
        textToSpeechLauncher = registerForActivityResult(textToSpeechContract, new ChatActivityResultListener(this, 4));

        chatInputText = findViewById(R.id.chatInputText);

        selectedTool = 10;

        StartActivityForResult attachFileContract = new StartActivityForResult();

        registerForActivityResult(attachFileContract, new ChatActivityResultListener(this, 5));
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Partial results let the recognizer report words while the user is still speaking. The
        // free-form model and the device's default locale set what it listens for.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        RecognitionCallback recognitionCallback = new RecognitionCallback(this, 0);

        // Recognition events, such as results, end of speech and errors, are delivered to
        // RecognitionCallback.
        speechRecognizer.setRecognitionListener(recognitionCallback);

        StartActivityForResult modelSettingsContract = new StartActivityForResult();

        registerForActivityResult(modelSettingsContract, new ChatActivityResultListener(this, 6));

        sendButton = findViewById(R.id.chatSendButton);
        sendButton.setOnClickListener(new ChatClickListener(this, 4));

        attachedFileScrollView = findViewById(R.id.attachedFileScrollView);
        attachedFileLayout = findViewById(R.id.attachedFileLayout);
        attachedFileNameLabel = findViewById(R.id.attachedFileNameLabel);
        attachedFileSizeLabel = findViewById(R.id.attachedFileSizeLabel);

        new HashMap<>();

        if (getIntent() != null && getIntent().getExtras() != null) {
            this.hasExtrasFlag = true;
            this.launchExtras = getIntent().getExtras();
        }

        // Opens a private preferences file named "data".
        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Returns the live list itself, so callers see and change exactly what the adapter renders.
     */
    public static List getMessages(ChatActivity chatActivity) {
        return chatActivity.messages;
    }

    /**
     * Passes the reason to ChatUiUpdater on the UI thread. Activity.runOnUiThread runs the task at
     * once on the main thread and queues it from any other thread, so socket threads may call
     * this. It does nothing once the activity is gone.
     */
    public final void handleErrorReason(int reason) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(
                    new ChatUiUpdater(this, reason, 3));
        }
    }

    /**
     * Passes the parsed color to ChatUiUpdater on the UI thread; disableVoiceButton does the same
     * with a different color and code.
     */
    public final void enableVoiceButton() {
        int color = Color.parseColor("#9d9da1");
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(
                    new ChatUiUpdater(this, color, 0));
        }
    }

    /**
     * Returns the display name of a content URI, or otherwise the last segment of the URI's path.
     * Returns null when the activity is gone or uri is null.
     */
    public final String getFileName(Uri uri) {
        WeakReference<Activity> weakReference = this.activityRef;
        String name = null;
        if (weakReference == null || weakReference.get() == null || uri == null) {
            return null;
        }
        // Only content URIs are queried; any other scheme goes straight to the path fallback
        // below.
        if (uri.getScheme().equals("content")) {
            try {
                Cursor query = this.activityRef.get().getContentResolver().query(uri, null, null, null, null);
                if (query != null) {
                    try {
                        // A cursor with no rows leaves name null, which also leads to the path
                        // fallback.
                        if (query.moveToFirst()) {
                            name = query.getString(query.getColumnIndex("_display_name"));
                        }
                    } catch (Throwable error) {
                        try {
                            query.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                }
                if (query != null) {
                    query.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fall back to the last path segment
        if (name == null) {
            String path = uri.getPath();
            // 47 is the char code of '/'. For the path "/storage/docs/report.pdf" this returns
            // "report.pdf"; a path with no slash is returned whole.
            int lastIndexOf = path.lastIndexOf(47);
            if (lastIndexOf != -1) {
                return path.substring(lastIndexOf + 1);
            }
            return path;
        }
        return name;
    }

    public final void hideRealTimeSwitch() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 4));
        }
    }

    /**
     * Sends a message with an attached file through imageAnalysisClient. When retry is false, a user
     * bubble and a loading placeholder are appended. When retry is true, nothing is appended, and the user
     * message is taken as the second-to-last entry. This relies on a retry always following an
     * earlier send that left the pair [user, placeholder] at the end of the list.
     */
    public final void sendImageAnalysisMessage(final boolean retry) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            // Created on first use and reused by later sends and by pollImageAnalysis.
            if (this.imageAnalysisClient == null) {
                this.imageAnalysisClient = new ChatClient(this.activityRef.get(), 1);
            }
            // Recorded before sending, so onStop and onDestroy close this client.
            this.activeClient = this.imageAnalysisClient;
            ChatMessage chatMessage;
            if (!retry) {
                // Only a new send enters the pending state and clears the buffer; a retry skips
                // both.
                enterPendingState();
                final Uri uri = this.fileUri;
                final String fileUrl = this.fileUrl;
                this.streamBuffer.setLength(0);
                // The bubble keeps the typed text, file name, file URL and URI. Its text is what
                // gets sent, on the first send and on any retry.
                ChatMessage userMessage = new ChatMessage(this.chatInputText.getText().toString(), this.fileName, fileUrl, UUID.randomUUID(), uri);
                this.messages.add(userMessage);
                this.chatInputText.setText("");
                ChatMessage placeholder = new ChatMessage("", true, UUID.randomUUID());
                placeholder.type = 9;
                placeholder.loading = true;
                this.messages.add(placeholder);
                // With 3 earlier messages, the new pair takes indexes 3 and 4, and size - 2 = 3 is
                // the index of the user bubble.
                this.adapter.notifyItemInserted(this.messages.size() - 2);
                chatMessage = userMessage;
            } else {
                List list = this.messages;
                chatMessage = (ChatMessage) list.get(list.size() - 2);
            }
            // Runs for new sends and retries alike.
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(ChatActivity.this, 15));
            // The fields are copied into locals here, and those values are what the upload handler
            // or socket listener receives for this send.
            final ChatClient imageAnalysisClient = this.imageAnalysisClient;
            final String threadId = this.threadId;
            final String fileUuid = this.fileUuid;
            final Uri uri = this.fileUri;
            final String fileName = this.fileName;
            final String fileUrl = this.fileUrl;
            final String text = chatMessage.text;
            final String fileExt = this.fileExt;
            // Each request gets a fresh response handler and socket callback built with this
            // mode's code, 10.
            ChatResponseHandler responseHandler = new ChatResponseHandler(ChatActivity.this, 10);
            ChatSocketCallback eventHandler = new ChatSocketCallback(ChatActivity.this, 10);
            // With no file id and no fileUrl, the file must be uploaded first, and the socket is
            // opened from the upload callback. Otherwise the request goes straight to the socket
            // with the known id.
            if (fileUuid == null && fileUrl == null) {
                imageAnalysisClient.uploadFile(uri, fileName, fileExt).thenAccept(new ImageUploadHandler(imageAnalysisClient, fileName,
                        threadId, text, eventHandler, responseHandler));
            } else {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("wss://chat-socket.example/production/");
                Request request = requestBuilder.build();
                // Either fileUrl or fileUuid may be null here, because only the case where both
                // are null goes through the upload.
                ChatStreamListener listener = new ChatStreamListener(imageAnalysisClient, fileUrl, fileName, fileUuid, text,
                        threadId, eventHandler, responseHandler);
                imageAnalysisClient.client.newWebSocket(request, listener);
            }
        }
    }

    /**
     * Builds the image-generation request from imageParameters. Only models 3 and 4 are handled. Any
     * other value, or a JSON error, returns before any message is added, after enterPendingState and the
     * buffer clear have already run.
     */
    public final void generateImage() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            enterPendingState();
            this.streamBuffer.setLength(0);
            if (this.imageClient == null) {
                // The image client is created on first use and shared with pollImage.
                this.imageClient = new ChatClient(this.activityRef.get(), 2);
            }
            this.activeClient = this.imageClient;
            String parametersJson = null;
            try {
                // imageParameters must be set before this is called. A null bundle throws here,
                // outside the JSONException catch.
                int model = this.imageParameters.getInt("model");
                // Model 3 sends only the model, size and prompt.
                if (model == 3) {
                    JSONObject parameters = new JSONObject();
                    parameters.put("model", "dall-e-2");
                    parameters.put("size", this.imageParameters.getString("size"));
                    // The prompt is also written back into imageParameters, so later readers of the
                    // bundle see the text sent with this request.
                    this.imageParameters.putString("prompt", this.chatInputText.getText().toString());
                    parameters.put("prompt", this.imageParameters.getString("prompt"));
                    parametersJson = parameters.toString();
                } else if (model != 4) {
                    return;
                } else {
                    // Model 4 also sends quality and style, lowercased, so a value of "HD" goes
                    // out as "hd".
                    JSONObject parameters = new JSONObject();
                    parameters.put("model", "dall-e-3");
                    parameters.put("size", this.imageParameters.getString("size"));
                    parameters.put("quality", this.imageParameters.getString("quality").toLowerCase());
                    parameters.put("style", this.imageParameters.getString("style").toLowerCase());
                    this.imageParameters.putString("prompt", this.chatInputText.getText().toString());
                    parameters.put("prompt", this.imageParameters.getString("prompt"));
                    parametersJson = parameters.toString();
                }
            } catch (JSONException e) {
                return;
            }
            // Read again before the input is cleared below, so it matches the prompt in the JSON.
            final String prompt = this.chatInputText.getText().toString();
            // The request message and the placeholder both carry the parameters JSON and are both
            // given type 7.
            ChatMessage chatMessage = new ChatMessage(prompt, parametersJson, false, UUID.randomUUID());
            this.messages.add(chatMessage);
            chatMessage.type = 7;
            this.chatInputText.setText("");
            ChatMessage placeholder = new ChatMessage("", parametersJson, true, UUID.randomUUID());
            placeholder.loading = true;
            placeholder.type = 7;
            this.messages.add(placeholder);
            // The adapter is notified at the index of the request message, which is size - 2 once
            // both entries are added.
            this.adapter.notifyItemInserted(this.messages.size() - 2);
            // performClick calls the clear button's listener synchronously, so it runs before the
            // socket is opened.
            this.clearButton.performClick();
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 11));
            ChatClient imageClient = this.imageClient;
            String threadId = this.threadId;
            ChatResponseHandler responseHandler = new ChatResponseHandler(this, 8);
            ChatSocketCallback eventHandler = new ChatSocketCallback(this, 8);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("wss://chat-socket.example/production/");
            Request request = requestBuilder.build();
            // The listener carries the JSON parameters and the prompt, and responses go to
            // handlers built with code 8.
            MediaRequestListener listener = new MediaRequestListener(imageClient, responseHandler, threadId, parametersJson, prompt, eventHandler);
            imageClient.client.newWebSocket(request, listener);
        }
    }

    /**
     * A missing setting yields null, which "true".equals treats as false, so this is true only
     * when the setting is exactly "true".
     */
    public final boolean isTestLab() {
        return "true".equals(Settings.System.getString(getContentResolver(), "firebase.test.lab"));
    }

    /**
     * Passes the adapter position to ChatUiUpdater on the UI thread; does nothing once the
     * activity is gone.
     */
    public final void notifyMessageChanged(int position) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(
                    new ChatUiUpdater(this, position, 2));
        }
    }

    public final void refreshUi() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 18));
        }
    }

    /**
     * Unlike the other poll helpers, this does not check activityRef. If the activity has been
     * cleared, the client is created with a null reference.
     */
    public final void pollImageAnalysis(String threadId) {
        if (this.imageAnalysisClient == null) {
            this.imageAnalysisClient = new ChatClient(this.activityRef.get(), 1);
        }
        ChatClient imageAnalysisClient = this.imageAnalysisClient;
        this.activeClient = imageAnalysisClient;
        // Sends on the shared image-analysis client with the given thread id; both handlers use
        // code 11.
        imageAnalysisClient.send(threadId, new ChatResponseHandler(this, 11), new ChatSocketCallback(this, 11));
    }

    /**
     * Polls an image-generation thread on the client generateImage uses, creating it with index 2
     * if needed.
     */
    public final void pollImage(String threadId) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            if (this.imageClient == null) {
                this.imageClient = new ChatClient(this.activityRef.get(), 2);
            }
            ChatClient imageClient = this.imageClient;
            this.activeClient = imageClient;
            imageClient.send(threadId, new ChatResponseHandler(this, 9), new ChatSocketCallback(this, 9));
        }
    }

    /**
     * Polls a chat thread on the client sendChatMessage uses, creating it with index 0 if needed.
     */
    public final void pollChat(String threadId) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            if (this.chatClient == null) {
                this.chatClient = new ChatClient(this.activityRef.get(), 0);
            }
            ChatClient chatClient = this.chatClient;
            this.activeClient = chatClient;
            chatClient.send(threadId, new ChatResponseHandler(this, 3), new ChatSocketCallback(this, 3));
        }
    }

    /**
     * Polls a sound-to-text thread on the client sendSoundToTextMessage uses, creating it with
     * index 3 if needed.
     */
    public final void pollSoundToText(String threadId) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            if (this.soundToTextClient == null) {
                this.soundToTextClient = new ChatClient(this.activityRef.get(), 3);
            }
            ChatClient soundToTextClient = this.soundToTextClient;
            this.activeClient = soundToTextClient;
            soundToTextClient.send(threadId, new ChatResponseHandler(this, 7), new ChatSocketCallback(this, 7));
        }
    }

    /**
     * Polls a document-analysis thread on the client sendDocumentMessage uses, creating it with
     * index 4 if needed.
     */
    public final void pollTextAnalysis(String threadId) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            if (this.textAnalysisClient == null) {
                this.textAnalysisClient = new ChatClient(this.activityRef.get(), 4);
            }
            ChatClient textAnalysisClient = this.textAnalysisClient;
            this.activeClient = textAnalysisClient;
            textAnalysisClient.send(threadId, new ChatSocketCallback(ChatActivity.this, 5), new ChatResponseHandler(ChatActivity.this, 6));
        }
    }

    /**
     * Unlike the other poll helpers, this opens a WebSocket itself on the SpeechClient's
     * httpClient and gives PollingListener the ttsId and both handlers, rather than calling a send
     * method on the client.
     */
    public final void pollTextToSpeech(String ttsId) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            if (this.textToSpeechClient == null) {
                this.textToSpeechClient = new SpeechClient(this.activityRef.get());
            }
            SpeechClient textToSpeechClient = this.textToSpeechClient;
            this.activeClient = textToSpeechClient;
            ChatResponseHandler responseHandler = new ChatResponseHandler(this, 1);
            ChatSocketCallback eventHandler = new ChatSocketCallback(this, 1);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("wss://chat-socket.example/production/");
            Request request = requestBuilder.build();
            textToSpeechClient.httpClient.newWebSocket(request,
                    new PollingListener(textToSpeechClient, ttsId, eventHandler, responseHandler, 5));
        }
    }

    /**
     * Sends the typed text as a new chat message, or sends the earlier message again when either
     * flag is true. A retry appends nothing and uses the message returned by
     * Helpers.getFromEnd(messages, 2).
     */
    public final void sendChatMessage(final boolean afterSummary, final boolean afterNullThread) {
        WeakReference<Activity> weakReference = this.activityRef;
        Activity activity = weakReference != null ? weakReference.get() : null;
        if (activity == null) {
            return;
        }
        final String pendingPrompt = this.pendingPrompt;
        // Cleared before the request is built, so the extra prompt goes out with at most this one
        // request.
        this.pendingPrompt = null;
        ChatMessage sentMessage;
        if (!afterSummary && !afterNullThread) {
            enterPendingState();
            this.streamBuffer.setLength(0);
            if (this.chatClient == null) {
                this.chatClient = new ChatClient(this.activityRef.get(), 0);
            }
            this.activeClient = this.chatClient;
            // The search flag is captured in the message here, before it is reset below.
            ChatMessage chatMessage = new ChatMessage(this.chatInputText.getText().toString(), UUID.randomUUID(), this.searchEnabled);
            chatMessage.type = 10;
            this.messages.add(chatMessage);
            this.chatInputText.setText("");
            ChatMessage placeholder = new ChatMessage("", true, UUID.randomUUID());
            placeholder.type = 10;
            placeholder.loading = true;
            this.messages.add(placeholder);
            this.adapter.notifyItemInserted(this.messages.size() - 2);
            sentMessage = chatMessage;
        } else {
            sentMessage = (ChatMessage) Helpers.getFromEnd(this.messages, 2);
        }
        // Resetting the flag and the switch after the message has captured it means the next
        // message starts without real-time search. A retry keeps the real-time setting of the
        // message it resends.
        this.searchEnabled = false;
        this.realTimeInfoSwitch.setChecked(false);
        runOnUiThread(new ChatUiRunnable(ChatActivity.this, 14));
        ChatClient chatClient = this.chatClient;
        int model = this.selectedModel;
        String threadId = this.threadId;
        String text = sentMessage.text;
        // Read from the message rather than from searchEnabled, which was reset just above.
        boolean realTime = sentMessage.realTime;
        ChatResponseHandler responseHandler = new ChatResponseHandler(ChatActivity.this, 2);
        ChatSocketCallback eventHandler = new ChatSocketCallback(ChatActivity.this, 2);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("wss://chat-socket.example/production/");
        Request request = requestBuilder.build();
        // The listener carries the text, the extra prompt taken at the start, the real-time flag,
        // the model index and the thread id.
        ChatSocketListener listener = new ChatSocketListener(chatClient, responseHandler, text, pendingPrompt, realTime, model, threadId, eventHandler);
        chatClient.client.newWebSocket(request, listener);
    }

    /**
     * Posts the end-of-response UI work to the main thread; skipped when the activity is gone.
     */
    public final void finishResponse() {
        WeakReference<Activity> weakReference = this.activityRef;
        Activity activity = weakReference != null ? weakReference.get() : null;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ChatUiRunnable(this, 5));
    }

    /**
     * On the main thread, Activity.runOnUiThread runs the runnable at once, so it finishes before
     * the caller appends messages. From any other thread it is only queued.
     */
    public final void enterPendingState() {
        WeakReference<Activity> weakReference = this.activityRef;
        Activity activity = weakReference != null ? weakReference.get() : null;
        if (activity != null) {
            activity.runOnUiThread(new ChatUiRunnable(this, 19));
        }
    }

    /**
     * The visible flag is handed to UiRunnable on the UI thread.
     */
    public final void showProgress(boolean visible) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(
                    new UiRunnable(2, this, visible));
        }
    }

    public final void showRealTimeSwitch() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 13));
        }
    }

    /**
     * Sends a message with an attached audio file. A null fileUuid means the file has no server id
     * yet: it is uploaded first, and the socket listener is started from the upload callback. When
     * retry is true, the existing messages are reused and nothing is appended.
     */
    public final void sendSoundToTextMessage(String fileUuid, Uri uri, String fileName, String fileExt, boolean retry) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            // Unlike the other senders, this one enters the pending state and clears the buffer on
            // retries too.
            enterPendingState();
            this.streamBuffer.setLength(0);
            if (this.soundToTextClient == null) {
                this.soundToTextClient = new ChatClient(this.activityRef.get(), 3);
            }
            this.activeClient = this.soundToTextClient;
            if (!retry) {
                // The file name comes from the argument, not from the fileName field.
                ChatMessage chatMessage = new ChatMessage(this.chatInputText.getText().toString(), fileName, UUID.randomUUID());
                this.messages.add(chatMessage);
                this.chatInputText.setText("");
                ChatMessage placeholder = new ChatMessage("", true, UUID.randomUUID());
                placeholder.loading = true;
                placeholder.type = 8;
                this.messages.add(placeholder);
                this.adapter.notifyItemInserted(this.messages.size() - 2);
                // Only a new send resets the input; a retry leaves it as it is.
                resetInput();
            }
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 8));
            ChatClient soundToTextClient = this.soundToTextClient;
            String threadId = this.threadId;
            // The same callback object goes to both the upload path and the direct path, carrying
            // the file id, URI, name and extension.
            SoundToTextCallback uploadRequest = new SoundToTextCallback(this, fileUuid, uri, fileName, fileExt);
            ChatSocketCallback eventHandler = new ChatSocketCallback(ChatActivity.this, 6);
            if (fileUuid == null) {
                soundToTextClient.uploadFile(uri, fileName, fileExt).thenAccept(
                        new AudioUploadHandler(soundToTextClient, uploadRequest, fileName, threadId, eventHandler));
            } else {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("wss://chat-socket.example/production/");
                Request request = requestBuilder.build();
                // With a known file id, the socket is opened at once, and the upload step is
                // skipped.
                MediaRequestListener listener = new MediaRequestListener(soundToTextClient, fileUuid, fileName, threadId, eventHandler, uploadRequest);
                soundToTextClient.client.newWebSocket(request, listener);
            }
        }
    }

    /**
     * Sends document text and context for analysis. On a retry (afterSummary or afterNullThread),
     * the question comes from the second-to-last message, while the context is still read from the
     * current documentContext field.
     */
    public final void sendDocumentMessage(boolean afterSummary, boolean afterNullThread) {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            // Both texts are read before the input is cleared below, so a new send keeps what was
            // typed.
            String question = this.chatInputText.getText().toString();
            String contextText = this.documentContext.getText().toString();
            if (this.textAnalysisClient == null) {
                this.textAnalysisClient = new ChatClient(this.activityRef.get(), 4);
            }
            this.activeClient = this.textAnalysisClient;
            if (!afterSummary && !afterNullThread) {
                enterPendingState();
                this.streamBuffer.setLength(0);
                ChatMessage chatMessage = new ChatMessage(this.chatInputText.getText().toString(), this.fileName, this.documentContext.getText().toString(), UUID.randomUUID());
                this.messages.add(chatMessage);
                this.chatInputText.setText("");
                ChatMessage placeholder = new ChatMessage("", true, UUID.randomUUID());
                placeholder.loading = true;
                placeholder.type = 11;
                this.messages.add(placeholder);
                this.adapter.notifyItemInserted(this.messages.size() - 2);
            } else {
                List list = this.messages;
                // On a retry, the question is replaced by the earlier message's text, while
                // contextText keeps the current field value.
                question = ((ChatMessage) list.get(list.size() - 2)).text.toString();
            }
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(ChatActivity.this, 10));
            ChatClient textAnalysisClient = this.textAnalysisClient;
            int model = this.selectedModel;
            String threadId = this.threadId;
            String fileUuid = this.fileUuid;
            Uri uri = this.fileUri;
            String fileName = this.fileName;
            final String fileExt = this.fileExt;
            ChatSocketCallback eventHandler = new ChatSocketCallback(ChatActivity.this, 4);
            ChatResponseHandler responseHandler = new ChatResponseHandler(ChatActivity.this, 5);
            if (fileUuid == null) {
                // exceptionally is attached to the stage returned by thenAccept, so both a failed
                // upload and an exception thrown in DocumentUploadHandler reach ErrorToNull.
                textAnalysisClient.uploadFile(uri, fileName, fileExt).thenAccept(new DocumentUploadHandler(fileName, contextText, question, threadId, textAnalysisClient, responseHandler, eventHandler)).exceptionally(new ErrorToNull());
            } else {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("wss://chat-socket.example/production/");
                Request request = requestBuilder.build();
                // With a known file id, the socket is opened directly, and the listener also
                // receives the model index.
                TextAnalysisListener listener = new TextAnalysisListener(textAnalysisClient, fileUuid, fileName, contextText, question, model, threadId, responseHandler, eventHandler);
                textAnalysisClient.client.newWebSocket(request, listener);
            }
        }
    }

    /**
     * A first press only posts ChatUiRunnable code 2 and records the time. A second press within
     * 2000 ms cancels any toast and leaves the screen.
     */
    @Override
    public final void onBackPressed() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // A second press within two seconds leaves the screen
            if (this.lastBackPressTime + 2000 > currentTimeMillis) {
                Toast toast = this.toast;
                if (toast != null) {
                    // A toast can stay visible after its activity finishes, so it is cancelled
                    // before leaving.
                    toast.cancel();
                }
                super.onBackPressed();
                return;
            }
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 2));
            // The time is taken again after posting, so the window starts from this press.
            this.lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_chat_app_bar, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // Teardown runs after the superclass call, in this order: close the client, release the
        // recognizer, stop audio, then clear the image cache and the reference.
        super.onDestroy();
        if (this.activeClient != null) {
            // Closing runs on a new single-thread executor, which keeps network teardown off the
            // main thread.
            Executors.newSingleThreadExecutor().execute(new ChatCloseRunnable(this, 1));
        }
        SpeechRecognizer speechRecognizer = this.speechRecognizer;
        if (speechRecognizer != null) {
            // Releases the recognizer created in onCreate.
            speechRecognizer.destroy();
        }
        ChatMessageAdapter chatMessageAdapter = this.adapter;
        // Stops playback through the holder that is currently playing, if any audio is playing.
        if (chatMessageAdapter != null && chatMessageAdapter.isPlaying) {
            chatMessageAdapter.stopAudio(chatMessageAdapter.currentHolder);
        }
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null) {
            if (weakReference.get() != null) {
                Glide.get(this.activityRef.get()).clearMemory();
            }
            // After this, every helper that checks activityRef does nothing, so later callbacks
            // that reach those helpers no longer touch views.
            this.activityRef.clear();
        }
    }

    /**
     * Stops any playing audio when the screen leaves the foreground, as onDestroy does.
     */
    @Override
    public final void onPause() {
        super.onPause();
        ChatMessageAdapter chatMessageAdapter = this.adapter;
        if (chatMessageAdapter != null && chatMessageAdapter.isPlaying) {
            chatMessageAdapter.stopAudio(chatMessageAdapter.currentHolder);
        }
    }

    /**
     * Runs each time the menu is prepared, inflating a new model view and pointing
     * selectedModelText at it. That field stays null until the menu has been prepared once.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem = menu.findItem(R.id.topChatAppBarModel);
        if (findItem != null) {
            LinearLayout modelView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chat_activity_menu_item, null);
            this.selectedModelText = modelView.findViewById(R.id.selectedModelText);
            findItem.setActionView(modelView);
            // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
            findItem.setShowAsAction(1);
            modelView.setOnClickListener(new ChatClickListener(this, 5));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty result array, as when the request is
        // interrupted, counts as denied, like any first result other than PERMISSION_GRANTED (0),
        // and then ChatUiRunnable code 1 is posted.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                WeakReference<Activity> weakReference = this.activityRef;
                if (weakReference == null || weakReference.get() == null) {
                    return;
                }
                this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 1));
            }
        }
    }

    /**
     * Each resume re-enables input and fetches the subscription state with a freshly built client.
     * The authenticator attaches the authorization that this request needs.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.activityRef == null || this.activityRef.get() == null) {
            return;
        }
        // The progress indicator is shown before the request is enqueued.
        showProgress(true);
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            // A read timeout of 0 means OkHttp never times out while reading the response.
            httpClientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
            httpClientBuilder.authenticator(new ApiAuthenticator(this.activityRef.get()));
            OkHttpClient httpClient = httpClientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://subscription-api.example/production/api/user/subscription");
            Request request = requestBuilder.build();
            // enqueue runs the call on OkHttp's threads and hands the result to
            // ChatResponseHandler with code 2, so onResume returns without waiting.
            httpClient.newCall(request).enqueue(new ChatResponseHandler(this, 2));
        }
        // Posted on every resume, even while the subscription request is still pending.
        this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 0));
    }

    /**
     * Stopping closes the active client off the main thread. activeClient itself is not cleared
     * here, so onDestroy closes it again.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (this.activeClient != null) {
            // Each stop creates a new executor for the close task.
            Executors.newSingleThreadExecutor().execute(new ChatCloseRunnable(this, 0));
        }
    }

    public final void resetInput() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(new ChatUiRunnable(this, 6));
        }
    }

    public final void disableVoiceButton() {
        int color = Color.parseColor("#606063");
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            this.activityRef.get().runOnUiThread(
                    new ChatUiUpdater(this, color, 1));
        }
    }

    /**
     * Both flags are passed through unchanged, so sendChatMessage takes its retry path when either
     * one is true.
     */
    public final void resendMessage(boolean afterSummary, boolean afterNullThread) {
        // The socket's thread calls this, and sending works the views (the real-time switch
        // animates), so the message is sent again from the UI thread.
        runOnUiThread(() -> sendChatMessage(afterSummary, afterNullThread));
    }

    /**
     * These static accessors let listener classes read and change this state. The value stored by
     * setThreadId is what the next send method passes on.
     */
    public static String getThreadId(ChatActivity chatActivity) {
        return chatActivity.threadId;
    }

    public static void setThreadId(ChatActivity chatActivity, String threadId) {
        chatActivity.threadId = threadId;
    }

    /**
     * Returns the live buffer, so appends by a caller change what this activity holds.
     */
    public static StringBuilder getStreamBuffer(ChatActivity chatActivity) {
        return chatActivity.streamBuffer;
    }
}
