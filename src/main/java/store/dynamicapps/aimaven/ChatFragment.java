package store.dynamicapps.aimaven;

import app.listeners.ChatFragmentClickListener;
import app.listeners.ChatFragmentResetRunnable;
import app.listeners.ChatFragmentCallback;
import app.listeners.ChatFragmentResultListener;
import app.listeners.LayoutHost;
import app.listeners.SubscribeDialogHost;
import app.listeners.IntentHandler;
import app.listeners.RecognitionCallback;
import app.listeners.ResponseDispatcher;
import app.listeners.ApiAuthenticator;
import app.listeners.VoiceButtonStateRunnable;
import app.listeners.MultiActionClickListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import app.dispatch.TaggedDispatcher;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import callbacks.ResultHandler;

import runnables.UiRunnable;

public class ChatFragment extends Fragment implements SubscribeDialogHost {
  public WeakReference<Context> activityRef;
  public final int aiToolsContainerId = R.id.aiPoweredToolsFragmentContainer;
  public LayoutHost callback;
  public SharedPreferences prefs;
  public String fileName;
  public Bundle imageParameters;
  public ActivityResultLauncher audioToTextLauncher;
  public ActivityResultLauncher textAnalysisLauncher;
  public ActivityResultLauncher imageCreatorLauncher;
  public ActivityResultLauncher imageAnalysisLauncher;
  public ActivityResultLauncher textToSpeechLauncher;
  public ActivityResultLauncher signInLauncher;
  public ActivityResultLauncher upgradeLauncher;
  public SpeechRecognizer speechRecognizer;
  public Intent recognizerIntent;
  public int selectedModel = 0;
  public String fileSize;
  public String voice = null;
  public String voiceOrFileUuid = null;
  public int selectedTool = 10;
  /**
   * Every fresh instance starts on the "free" plan, a default that other code may replace.
   */
  public String planType = "free";

  // Reusable static HTTP client instance
  public static OkHttpClient httpClient;

  // Views
  public ImageButton chatSendButton;
  public LinearLayoutCompat toolSelectionLayout, chatOptionsLayout;
  public AIToolsFragment aiToolsFragment;
  public MaterialButton socialMediaButton, educationButton, activeToolButton, imageButton, speechToTextButton;
  public TextInputEditText chatInputText, documentContext;
  public ProgressBar loadingProgressBar;
  public View chatInputLayout;
  public View overlayView;
  public ImageButton chatOptionsButton;
  public LinearLayoutCompat textToSpeechLayout;
  public LinearLayoutCompat imageParametersLayout;
  public LinearLayoutCompat documentContextLayout;
  public LinearLayoutCompat clearButton;
  public LinearLayoutCompat attachedFileLayout;
  public ScrollView attachedFileScrollView;
  public TextView attachedFileNameLabel;
  public TextView attachedFileSizeLabel;
  public LinearLayoutCompat voiceButton;
  public TextView recordLabel;
  public ChatViewModel viewModel;
  public GoogleSignInOptions signInOptions;
  /**
   * Returns true only when the system setting "firebase.test.lab" is exactly "true". Comparing
   * from the literal side keeps an absent setting (null) from throwing, and a missing or collected
   * context also gives false.
   */
  public static boolean isRunningInTestLab(ChatFragment fragment) {
    if (fragment.activityRef != null && fragment.activityRef.get() != null) {
      String testLabSetting = Settings.System.getString(fragment.activityRef.get().getContentResolver(), "firebase.test.lab");
      return "true".equals(testLabSetting);
    } else {
      return false;
    }
  }

  /**
   * Marks the current tool with a dark fill and a stroke one density-independent pixel wide.
   * activeToolButton must already be set in onViewCreated, where the education button is the
   * default.
   */
  public static void applyActiveToolStyle(ChatFragment fragment) {
    fragment.activeToolButton.setBackgroundColor(Color.parseColor("#FF0d1117"));
    fragment.activeToolButton.setStrokeWidth(fragment.getStrokeWidthPx());
    fragment.activeToolButton.setStrokeColorResource(R.color.ai_tools_stroke_color);
  }

  // Voice-to-text state
  public boolean isRecording = false;
  public boolean menuOpen;
  private static final int REQUEST_PERMISSION_RECORD_AUDIO = 1;
  public ImageButton voiceRecordButton;
  public final StringBuilder transcriptBuilder = new StringBuilder();
  public TextView voiceTextView;
  public TextView voiceTranscriptTextView;
  public ImageView voiceImageView;
  public String fileUrl = "";
  public Uri attachedFileUri = null;
  public TextView textToSpeechModelLabel;
  public TextView imageParametersModel;
  public TextView imageParametersSize;
  public TextView imageParametersQuality;
  public TextView imageParametersStyle;
  public TextView imageParametersQualityLabel;
  public TextView imageParametersStyleLabel;

  public boolean toolPanelOpen = false;
  public FirebaseAnalytics analytics;
  public SubscribeDialogFragment subscribeDialog;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // The context is held only weakly. Every later use checks get() for null, so work that arrives
    // after the host is gone is dropped instead of touching a dead activity.
    activityRef = new WeakReference(context);
    prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    // The host context must implement LayoutHost, otherwise this cast throws when the fragment
    // is attached.
    callback = (LayoutHost)activityRef.get();
    analytics = FirebaseAnalytics.getInstance(activityRef.get());
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_chat, container, false);
    chatInputLayout = view.findViewById(R.id.chatInputLayout);
    // Get reference to chat input send button
    chatSendButton = chatInputLayout.findViewById(R.id.chatSendButton);
    // Get reference to chat input text
    TextInputEditText chatInputText = chatInputLayout.findViewById(R.id.chatInputText);
    // Add text change listener
    chatInputText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Check if text is empty
        if (s.toString().isEmpty()) {
          // Hide the send button
          chatSendButton.setVisibility(View.INVISIBLE);
          chatSendButton.setEnabled(false);
        } else {
          // Show the send button
          chatSendButton.setVisibility(View.VISIBLE);
          chatSendButton.setEnabled(true);
        }
      }
    });
    // Get reference to audio to text layout
    LinearLayoutCompat audioToTextLayout = chatInputLayout.findViewById(R.id.chatOptionsAudioToTextLayout);
    // Set on click listener for audio to text layout
    audioToTextLayout.setOnClickListener(new ChatFragmentClickListener(this, 9));

    StartActivityForResult audioToTextContract = new StartActivityForResult();
    audioToTextLauncher = registerForActivityResult(audioToTextContract, new ChatFragmentResultListener(this, 4));

    StartActivityForResult attachFile = new StartActivityForResult();
    registerForActivityResult(attachFile, new ChatFragmentResultListener(this, 5));

    // Get reference to text analysis layout
    LinearLayoutCompat textAnalysisLayout = chatInputLayout.findViewById(R.id.chatOptionsTextAnalysisLayout);
    // Set on click listener for text analysis layout
    textAnalysisLayout.setOnClickListener(new ChatFragmentClickListener(this, 10));

    StartActivityForResult textAnalysisContract = new StartActivityForResult();
    textAnalysisLauncher = registerForActivityResult(textAnalysisContract, new ChatFragmentResultListener(this, 6));

    // Get reference to image creator layout
    LinearLayoutCompat imageCreatorLayout = chatInputLayout.findViewById(R.id.chatOptionsImageCreatorLayout);
    // Set on click listener for image creator layout
    imageCreatorLayout.setOnClickListener(new ChatFragmentClickListener(this, 11));

    StartActivityForResult imageCreatorContract = new StartActivityForResult();
    imageCreatorLauncher = registerForActivityResult(imageCreatorContract, new ChatFragmentResultListener(this, 7));

    // Get reference to document context layout
    documentContextLayout = chatInputLayout.findViewById(R.id.documentContextLayout);
    // Get reference to document context text
    documentContext = chatInputLayout.findViewById(R.id.documentContext);

    // Get reference to image reader layout
    LinearLayoutCompat imageReaderLayout = chatInputLayout.findViewById(R.id.chatOptionsImageReaderLayout);
    // Set on click listener for image reader layout
    imageReaderLayout.setOnClickListener(new ChatFragmentClickListener(this, 0));

    StartActivityForResult imageAnalysisContract = new StartActivityForResult();
    imageAnalysisLauncher = registerForActivityResult(imageAnalysisContract, new ChatFragmentResultListener(this, 8));

    // Get reference to text to speech layout
    LinearLayoutCompat textToSpeechLayout = chatInputLayout.findViewById(R.id.chatOptionsTextToSpeechLayout);
    // Set on click listener for text to speech layout
    textToSpeechLayout.setOnClickListener(new ChatFragmentClickListener(this, 1));

    // Set on click listener for chat input send button
    chatSendButton.setOnClickListener(new MultiActionClickListener(4, this, chatInputText));
    // Get reference to tool selection layout
    toolSelectionLayout = chatInputLayout.findViewById(R.id.toolSelectionLayout);
    // Get reference to chat options layout
    chatOptionsLayout = chatInputLayout.findViewById(R.id.chatOptionsLayout);
    // Set on click listener for clear button
    clearButton = chatInputLayout.findViewById(R.id.clearButton);
    clearButton.setOnClickListener(new ChatFragmentClickListener(this, 2));

    // Get reference to voice to text button
    voiceButton = chatInputLayout.findViewById(R.id.voiceButton);
    // Get reference to voice to text text
    voiceTextView = chatInputLayout.findViewById(R.id.voiceTextView);
    // Get reference to voice to text image
    voiceImageView = chatInputLayout.findViewById(R.id.voiceImageView);
    LayoutInflater layoutInflater = getLayoutInflater();
    // The voice layout is inflated with no parent, so it is not attached here and any layout
    // params from its root are not applied. The click listener on voiceButton receives this view
    // to show it later.
    View voiceLayoutView = layoutInflater.inflate(R.layout.voice_layout, null);
    // Get reference to voice transcript text view
    voiceTranscriptTextView = voiceLayoutView.findViewById(R.id.voiceTranscriptTextView);
    // Enable scrolling for transcript text view
    voiceTranscriptTextView.setMovementMethod(new ScrollingMovementMethod());
    // Get reference to record label
    recordLabel = voiceLayoutView.findViewById(R.id.recordLabel);
    // Get reference to record button
    voiceRecordButton = voiceLayoutView.findViewById(R.id.voiceRecordButton);
    // Set on click listener for record button
    voiceRecordButton.setOnClickListener(new ChatFragmentClickListener(this, 3));
    // Set on click listener for voice to text button
    voiceButton.setOnClickListener(new MultiActionClickListener(5, this, voiceLayoutView));

    // Get reference to chat options button
    chatOptionsButton = chatInputLayout.findViewById(R.id.chatOptionsButton);
    // Get reference to text to speech layout
    this.textToSpeechLayout = chatInputLayout.findViewById(R.id.textToSpeechLayout);
    // Get reference to text to speech model label
    textToSpeechModelLabel = chatInputLayout.findViewById(R.id.textToSpeechModelLabel);
    // Get reference to image parameters layout
    imageParametersLayout = chatInputLayout.findViewById(R.id.imageParametersLayout);
    // Get reference to image parameters model
    imageParametersModel = chatInputLayout.findViewById(R.id.imageParametersModel);
    // Get reference to image parameters size
    imageParametersSize = chatInputLayout.findViewById(R.id.imageParametersSize);
    // Get reference to image parameters quality
    imageParametersQuality = chatInputLayout.findViewById(R.id.imageParametersQuality);
    // Get reference to image parameters quality label
    imageParametersQualityLabel = chatInputLayout.findViewById(R.id.imageParametersQualityLabel);
    // Get reference to image parameters style
    imageParametersStyle = chatInputLayout.findViewById(R.id.imageParametersStyle);
    // Get reference to image parameters style label
    imageParametersStyleLabel = chatInputLayout.findViewById(R.id.imageParametersStyleLabel);

    // Set on click listener for chat options button
    chatOptionsButton.setOnClickListener(new ChatFragmentClickListener(this, 4));

    // Get reference to view model
    viewModel = (ChatViewModel) new androidx.lifecycle.ViewModelProvider(getActivity()).get(ChatViewModel.class);

    return view;
  }

  @Override
  public final void onDestroyView() {
    // Clearing the weak reference on teardown turns every later UI post from pending callbacks
    // into a no-op.
    super.onDestroyView();
    if (this.activityRef != null) {
      this.activityRef.clear();
    }
    // Each new view makes its own recognizer, so the one of this view is released with it.
    if (speechRecognizer != null) {
      speechRecognizer.destroy();
    }
    subscribeDialog = null;
  }

  @Override
  public final void onDetach() {
    // The context reference and the host listener are dropped together, so nothing keeps the host
    // after detaching.
    super.onDetach();
    if (this.activityRef != null) {
      this.activityRef.clear();
    }
    callback = null;
  }

  @Override
  public final void onPause() {
    // The overlay is shown again whenever this lifecycle step runs.
    super.onPause();
    // Show overlay view
    setOverlayVisible(true);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_PERMISSION_RECORD_AUDIO) {
      // An empty grantResults array, as when the request is cancelled, is treated the same as a
      // denial. The reset is posted to the UI thread and only runs while the context is still
      // alive.
      if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
        if (this.activityRef != null && activityRef.get() != null) {
          ((Activity)this.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(this, 1));
        }
      }
    }
  }
  @Override
  public final void onResume() {
    super.onResume();
    // Show overlay view
    setOverlayVisible(true);
    // Both a stored username and a stored password must be present to skip the Google path. If
    // either is null, the code falls through to Google sign-in.
    if (this.prefs != null) {
      String userId = prefs.getString("username", null);
      String password = prefs.getString("password", null);
      if (userId != null && password != null) {
        // Authenticate user
        this.authenticateUser();
        // chatInputText is assigned in onViewCreated, which must have run before onResume.
        chatInputText.clearFocus();
        return;
      }
    }
    // Attempt to authenticate with Google
    GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
    optionsBuilder.requestIdToken(getString(R.string.default_web_client_id));
    optionsBuilder.requestEmail();
    signInOptions = optionsBuilder.build();
    Context context = this.activityRef.get();
    Task authenticatedAccount = GoogleSignIn.getClient(context, signInOptions).silentSignIn();
    // If the task has not already succeeded, the result is handled later by ResponseDispatcher. A
    // task that has already succeeded is handled right here, without waiting.
    if (!authenticatedAccount.isSuccessful()) {
      authenticatedAccount.addOnCompleteListener(new ResponseDispatcher(this, 1));
    } else if (activityRef != null && activityRef.get() != null) {
      GoogleSignInAccount account = (GoogleSignInAccount) authenticatedAccount.getResult();
      String storedUserId = this.prefs.getString("userId", null);
      String storedProviderId = this.prefs.getString("providerId", null);
      // The stored provider id is compared to the account case-insensitively. Only a full match
      // with a stored user id goes straight to the subscription check; anything else authenticates
      // again.
      if (storedUserId != null && storedProviderId != null && storedProviderId.equalsIgnoreCase(account.getId())) {
        // Fetch subscription
        fetchSubscription();
      } else {
        this.authenticateUser();
      }
    }

    // Clear focus from chat input
    chatInputText.clearFocus();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    FragmentManager supportFragmentManager = getChildFragmentManager();
    // Check if fragment exists
    AIToolsFragment aiToolsFragment = (AIToolsFragment) supportFragmentManager.findFragmentById(aiToolsContainerId);
    if (aiToolsFragment == null) {
      // Replace the FragmentContainerView with AIToolsFragment
      aiToolsFragment = new AIToolsFragment();
      // The AIToolsFragment is added only when the container is empty and isStateSaved()
      // returns false. Otherwise the new instance is kept in the field without being added.
      if (!supportFragmentManager.isStateSaved()) {
        supportFragmentManager.beginTransaction().replace(aiToolsContainerId, aiToolsFragment).commitAllowingStateLoss();
      }
    }
    this.aiToolsFragment = aiToolsFragment;

    // Get reference to social media button
    this.socialMediaButton = view.findViewById(R.id.socialMediaButton);
    // Socal media button click listener
    this.socialMediaButton.setOnClickListener(new ChatFragmentClickListener(this, 5));
    // Get reference to education / writing button
    this.educationButton = view.findViewById(R.id.educationButton);
    // Set active tool button to education
    activeToolButton = educationButton;
    // Education / writing button click listener
    this.educationButton.setOnClickListener(new ChatFragmentClickListener(this, 6));
    // Get reference to image button
    this.imageButton = view.findViewById(R.id.imageButton);
    // Image button click listener
    this.imageButton.setOnClickListener(new ChatFragmentClickListener(this, 7));
    // Get reference to speech to text button
    this.speechToTextButton = view.findViewById(R.id.speechToTextButton);
    // Speech to text button click listener
    this.speechToTextButton.setOnClickListener(new ChatFragmentClickListener(this, 8));
      // Get tab layout
      TabLayout tabLayout = ((Activity)activityRef.get()).findViewById(R.id.tabLayout);
      MaterialToolbar materialToolbar = ((Activity)activityRef.get()).findViewById(R.id.topToolBar);
      materialToolbar.setOnMenuItemClickListener(new TaggedDispatcher(this, 29));

      chatInputText = view.findViewById(R.id.chatInputText);
      attachedFileScrollView = view.findViewById(R.id.attachedFileScrollView);
      attachedFileLayout = view.findViewById(R.id.attachedFileLayout);
      attachedFileNameLabel = view.findViewById(R.id.attachedFileNameLabel);
      attachedFileSizeLabel = view.findViewById(R.id.attachedFileSizeLabel);

    StartActivityForResult pickImage = new StartActivityForResult();
    registerForActivityResult(pickImage, new ChatFragmentResultListener(this, 0));

    StartActivityForResult upgradeContract = new StartActivityForResult();
    upgradeLauncher = registerForActivityResult(upgradeContract, new ResultHandler(4));

    StartActivityForResult signInContract = new StartActivityForResult();
    signInLauncher = registerForActivityResult(signInContract, new ChatFragmentResultListener(this, 1));

    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activityRef.get());
    recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    // Set intent extra for partial results
    recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    // Set intent extra for language model
    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    // Set intent extra for language
    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
    RecognitionCallback callback = new RecognitionCallback(this, 1);
    speechRecognizer.setRecognitionListener(callback);

    StartActivityForResult textToSpeechContract = new StartActivityForResult();
    textToSpeechLauncher = registerForActivityResult(textToSpeechContract, new ChatFragmentResultListener(this, 2));

    StartActivityForResult modelSettingsContract = new StartActivityForResult();
    registerForActivityResult(modelSettingsContract, new ChatFragmentResultListener(this, 3));

    this.loadingProgressBar = view.findViewById(R.id.loadingProgressbar);
    this.overlayView = view.findViewById(R.id.overlayView);

  }

  /**
   * Posting to the UI thread lets this be called from network callbacks. If the context is gone,
   * the call is silently skipped.
   */
  public final void resetInput() {
    if (this.activityRef != null && this.activityRef.get() != null) {
        ((Activity)this.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(this, 4));
    }
  }

  /**
   * Same threading rule as resetInput: the update runs on the UI thread and does nothing once the
   * context is cleared.
   */
  public final void clearImageParameters() {
    if (this.activityRef != null && this.activityRef.get() != null) {
        ((Activity)this.activityRef.get()).runOnUiThread(new ChatFragmentResetRunnable(this, 2));
    }
  }

  /**
   * Posts the darker gray text color to the UI thread, and only while the context is alive.
   */
  public final void disableVoiceButton() {
    final int color = Color.parseColor("#606063");
    if (this.activityRef != null && this.activityRef.get() != null) {
        ((Activity)this.activityRef.get()).runOnUiThread(new VoiceButtonStateRunnable(this, color, 1));
    }
  }

  /**
   * Posts the lighter gray text color to the UI thread, and only while the context is alive.
   */
  public final void enableVoiceButton() {
    final int color = Color.parseColor("#9d9da1");
    if (this.activityRef != null && this.activityRef.get() != null) {
      ((Activity)this.activityRef.get()).runOnUiThread(new VoiceButtonStateRunnable(this, color, 0));
    }
  }

  // Method to get file name from Uri
  @SuppressLint("Range")
  public final String getFileName(Uri uri) {
    String result = null;

    // Only content URIs are queried for a display name. A failed query is logged and falls through
    // to the path-based name.
    if (uri.getScheme().equals("content")) {
      try (Cursor cursor = activityRef.get().getContentResolver().query(uri, null, null, null, null)) {
        if (cursor != null && cursor.moveToFirst()) {
          result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The fallback keeps the last path segment, so "/storage/docs/report.pdf" becomes
    // "report.pdf". A path with no slash is returned whole.
    if (result == null) {
      result = uri.getPath();
      int cut = result.lastIndexOf('/');
      if (cut != -1) {
        result = result.substring(cut + 1);
      }
    }

    return result;
  }

  // Authenticate user by androidId
  public final void authenticateUser() {
    // With no usable context, the stored user and provider ids are removed and the sign-in screen
    // is launched, but only when an activity is still available. The activity is then finished.
    if (this.activityRef == null || this.activityRef.get() == null) {
      // No context available - clear stored account and redirect to sign in activity
      if (getActivity() != null) {
        // Remove stored user id and provider id
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("userId");
        editor.remove("providerId");
        editor.apply();
        // Redirect to sign in activity
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        signInLauncher.launch(intent);
        getActivity().finish();
      }
      return;
    }
    String androidId = Settings.Secure.getString(this.activityRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    HttpUrl.Builder urlBuilder = HttpUrl.get("https://api.backend.example/production/api/user").newBuilder();
    // The device's ANDROID_ID is sent as the "androidId" query parameter to identify the user.
    urlBuilder.addQueryParameter("androidId", androidId);
    HttpUrl url = urlBuilder.build();
    // Build the request
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url.toString());
    Request request = requestBuilder.build();

    // The client is static and built once, on first use, by whichever call gets here first. Its
    // ApiAuthenticator keeps the context from that first call for the life of the process.
    if (httpClient == null) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.readTimeout(0, TimeUnit.MILLISECONDS);
      builder.authenticator(new ApiAuthenticator(this.activityRef.get().getApplicationContext()));
      httpClient = builder.build();
    }

    // Send the API request asynchronously
    httpClient.newCall(request).enqueue(new ChatFragmentCallback(this, 0));
  }

  // Fetch subscription status
  public final void fetchSubscription() {
    if (this.activityRef == null || this.activityRef.get() == null) {
      return;
    }
    // This uses the same lazy shared client as authenticateUser, so whichever method runs first
    // creates it.
    if (httpClient == null) {
      OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
      httpBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
      httpBuilder.authenticator(new ApiAuthenticator(this.activityRef.get().getApplicationContext()));
      httpClient = httpBuilder.build();
    }

    // Build request for subscription endpoint
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url("https://api.backend.example/production/api/user/subscription");
    Request request = requestBuilder.build();
    httpClient.newCall(request).enqueue(new ChatFragmentCallback(this, 1));
  }

  /**
   * The type is matched case-insensitively. An intent without a "type" extra does nothing.
   */
  public final void handleIncomingIntent(Intent intent) {
    // Check if intent has type
    if (intent.hasExtra("type")) {
      if (intent.getStringExtra("type").equalsIgnoreCase("image-generation")) {
        chatInputText.setHint("Chat message");
        enableVoiceButton();
        // Perform image generation
        selectedModel = intent.getIntExtra("selectedModel", -1);
        if (selectedModel == 3 || selectedModel == 4) {
          // Set image parameters
          imageParameters = intent.getBundleExtra("imageParameters");
          // Get prompt from image parameters
          String prompt = imageParameters.getString("prompt");
          // Set prompt in chat input
          chatInputText.setText(prompt);
          // The image models lower selectedTool from its initial 10 to 7.
          selectedTool = 7;
        }

        // Send the message
        chatSendButton.performClick();
      } else if (intent.getStringExtra("type").equalsIgnoreCase("sound-to-text")) {
        // Sound-to-text and image-analysis work is posted to the UI thread, and only while the
        // context is alive.
        if (this.activityRef != null && activityRef.get() != null) {
          ((Activity)this.activityRef.get()).runOnUiThread(new IntentHandler(this, intent, 1));
        }
      } else if (intent.getStringExtra("type").equalsIgnoreCase("image-analysis") && this.activityRef != null && activityRef.get() != null) {
        ((Activity)this.activityRef.get()).runOnUiThread(new IntentHandler(this, intent, 2));
      }
    }
  }

  public final void setOverlayVisible(boolean visible) {
    // Returns without doing anything once the weak reference has been cleared.
    if (activityRef.get() == null) {
      return; // Handle null context
    }

    ((Activity)activityRef.get()).runOnUiThread(new UiRunnable(3, this, visible));
  }

  /**
   * Converts 1 dp to pixels by truncation. At density 2.75 this gives 2 px, and at 1.0 it gives 1
   * px. With no context it returns 1.
   */
  public final int getStrokeWidthPx() {
    if (this.activityRef == null || activityRef.get() == null) {
      return 1;
    }
    // Get context
    Context context = this.activityRef.get();
    // Stroke width in dp
    int strokeWidthDp = 1;
    // Get scale factor of current screen density
    float scale = context.getResources().getDisplayMetrics().density;
    // Convert stroke width dp to pixels
    return (int) (strokeWidthDp * scale);
  }
}
