/*
 * Lists the user's saved chats in a RecyclerView with pull-to-refresh. onAttach stores the
 * context, the "data" preferences and the host; onCreateView builds an empty list and adapter and
 * shows the progress bar. On resume, stored username and password go straight to
 * fetchUserOrSignIn; otherwise a silent Google sign-in either dispatches DispatchRunnable code 5
 * for an already known account or falls back to fetchUserOrSignIn. fetchUserOrSignIn asks the
 * server for the user by Android ID, and fetchChats empties the list and requests the chats; both
 * use the static client and pass responses to SavedChatCallback with codes 0 and 1.
 */
package store.dynamicapps.aimaven;

import app.listeners.DispatchRunnable;
import app.listeners.ResponseDispatcher;
import app.listeners.LayoutHost;
import app.listeners.SavedChatCallback;
import app.listeners.SavedChatsAdapter;
import app.listeners.ApiAuthenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import callbacks.SavedSignInCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import listeners.TaggedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SavedFragment extends Fragment {

    /**
     * Set in onAttach and cleared in both onDestroy and onDetach; each method that needs the
     * context checks it first.
     */
    public WeakReference<Context> activityRef;
    public SharedPreferences prefs;
    public LayoutHost host;
    public ProgressBar progressBar;
    /**
     * A different static field from ManageSubscriptionActivity's client, so the two classes each
     * build their own client.
     */
    public static OkHttpClient apiClient;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw list that is handed to the adapter in onCreateView; fetchChats clears it and notifies
     * the adapter before each reload.
     */
    public ArrayList chats;
    public SavedChatsAdapter chatsAdapter;
    public GoogleSignInOptions signInOptions;
    public ActivityResultLauncher signInLauncher;
    public RecyclerView chatsRecyclerView;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        activityRef = new WeakReference<>(context);
        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        // The host activity must implement LayoutHost, or this cast throws
        // ClassCastException.
        host = (LayoutHost) activityRef.get();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);          
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved, container, false);

        // A new list and adapter on each view creation, so a recreated view starts empty.
        chats = new ArrayList();
        chatsAdapter = new SavedChatsAdapter(this, chats);

        chatsRecyclerView = rootView.findViewById(R.id.chatsRecyclerView);

        Context context = activityRef.get();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        chatsRecyclerView.setLayoutManager(layoutManager);
        chatsRecyclerView.setAdapter(chatsAdapter);
        // A null item animator turns off item change animations for this list.
        chatsRecyclerView.setItemAnimator(null);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new TaggedListener(this, 27));

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        StartActivityForResult signInLauncherContract = new StartActivityForResult();            
        // fetchUserOrSignIn's sign-in fallback runs only once this launcher is set.
        signInLauncher = registerForActivityResult(signInLauncherContract, new SavedSignInCallback(this, 19));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Stored username and password take priority; with both present, the Google sign-in check
        // is skipped.
        if (prefs != null) {
            String username = prefs.getString("username", null);
            String password = prefs.getString("password", null);

            if (username != null && password != null) {
                fetchUserOrSignIn();
                return;
            }
        }

        // Check for an existing Google sign-in
        GoogleSignInOptions.Builder signInBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Asking for an ID token with the web client id makes the returned account carry a token a
        // backend can verify.
        signInBuilder.requestIdToken(getString(R.string.default_web_client_id));

        // Add the extra scope
        signInBuilder.requestEmail();

        signInOptions = signInBuilder.build();

        Context context = activityRef.get();
        GoogleSignInClient gsiClient = GoogleSignIn.getClient(context, signInOptions);
        // silentSignIn can complete at once from a cached sign-in; isSuccessful is false both
        // while the task is pending and when it has failed.
        Task<GoogleSignInAccount> task = gsiClient.silentSignIn();

        if (!task.isSuccessful()) {
            // In both of those cases ResponseDispatcher code 2 receives the completed task later
            // instead.
            task.addOnCompleteListener(new ResponseDispatcher(this, 2));
            return;
        }

        if (activityRef == null || activityRef.get() == null) return;

        GoogleSignInAccount account = task.getResult();
        String userId = prefs.getString("userId", null);
        String providerId = prefs.getString("providerId", null);

        // Example: stored userId present and providerId "123" with account id "123" dispatches
        // locally; a missing userId or a different id goes to fetchUserOrSignIn.
        if (userId != null && providerId != null && providerId.equalsIgnoreCase(account.getId())) {
            // The dispatch is posted to the UI thread; the casts require the attached context to
            // be an Activity.
            if (activityRef != null && activityRef.get() != null)
            ((Activity) activityRef.get()).runOnUiThread(new DispatchRunnable(this, 5));
            return;
        }

        fetchUserOrSignIn();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (activityRef != null) activityRef.clear();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (activityRef != null) activityRef.clear();
        host = null;
    }

    /**
     * With a live context, sends a GET to the user endpoint keyed by the device's Android ID; with
     * none, and only if the fragment is still attached to an activity, drops the stored ids and
     * starts SignInActivity through signInLauncher.
     */
    public final void fetchUserOrSignIn() {
        if (activityRef != null && activityRef.get() != null) {

            String androidId = Settings.Secure.getString(activityRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);

            // Get user data for this android id
            final String BASE_URL = "https://api.backend.example/production/api/user";

            HttpUrl.Builder builder = HttpUrl.parse(BASE_URL).newBuilder();

            // addQueryParameter percent-encodes the value, giving "...?androidId=<id>".
            builder.addQueryParameter("androidId", androidId);

            HttpUrl url = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url.toString());
            Request request = requestBuilder.build();

            // The same lazy build appears in fetchChats, so whichever runs first creates the
            // shared client.
            if (apiClient == null) {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);

                clientBuilder.authenticator(new ApiAuthenticator(activityRef.get().getApplicationContext()));

                apiClient = clientBuilder.build();
            }

            // Code 0 marks this response as the user lookup for SavedChatCallback.
            apiClient.newCall(request).enqueue(new SavedChatCallback(this, 0));
        } else {
            if (getActivity() != null) {
                // Clear the stored ids and launch sign in
                if (prefs != null && signInLauncher != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    // apply writes asynchronously, so the ids are gone from the in-memory
                    // preferences before the sign-in screen starts.
                    editor.apply();

                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    signInLauncher.launch(intent);
                }
            }
        }
    }

    /**
     * Returns without effect if the context is gone or the view has not been created, since the
     * list and adapter exist only after onCreateView.
     */
    public final void fetchChats() {
        if (activityRef == null || activityRef.get() == null) return;

        if (chats != null && chatsAdapter != null) {
            chats.clear();
            // Clearing and notifying before the request empties the screen at once, so stale rows
            // do not show while the new list loads.
            chatsAdapter.notifyDataSetChanged();

            if (apiClient == null) {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);

                clientBuilder.authenticator(new ApiAuthenticator(activityRef.get().getApplicationContext()));

                apiClient = clientBuilder.build();
            }

            new CompletableFuture<>();

            // Get user's chats
            HttpUrl url = HttpUrl.parse("https://api.backend.example/production/api/chats").newBuilder().build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url.toString());
            Request request = requestBuilder.build();

            // Code 1 marks this response as the chat list for SavedChatCallback.
            apiClient.newCall(request).enqueue(new SavedChatCallback(this, 1));
        }
    }

}
