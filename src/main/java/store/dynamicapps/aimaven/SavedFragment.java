package store.dynamicapps.aimaven;

import app.listeners.RefreshRunnable;
import app.listeners.ResponseDispatcher;
import app.listeners.SavedChatsListener;
import app.listeners.SavedChatCallback;
import app.listeners.SavedChatsAdapter;
import app.listeners.AuthInterceptor;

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

import androidx.fragment.app.c0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import result.ImageService;

import contract.StartActivityForResult;

import callbacks.SavedSignInCallback;

import com.bumptech.glide.d_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import refresh.AdapterHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import signin.SignInOptionsBuilder;

import auth.GoogleSignInClient;

import net.HttpRequest;

import http.UrlBuilder;
import http.HttpUrl;
import http.HttpClientBuilder;
import http.HttpClient;
import http.RequestBuilder;

/**
 * Shows the user's saved chats. On resume it either uses stored credentials or a silent Google
 * sign-in to identify the user before loading chats.
 */
public class SavedFragment extends c0_2 {

    public WeakReference<Context> contextRef;
    public SharedPreferences prefs;
    public SavedChatsListener host;
    public ProgressBar progressBar;
    /**
     * Static and shared across fragment instances. It is created lazily, and the creation is
     * repeated in each request method.
     */
    public static HttpClient apiClient;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ArrayList chats;
    public SavedChatsAdapter chatsAdapter;
    public GoogleSignInOptions signInOptions;
    public ImageService signInLauncher;
    public RecyclerView chatsRecyclerView;

    @Override
    public final void y(Context context) {
        super.y(context);

        contextRef = new WeakReference<>(context);
        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        // The host activity must implement SavedChatsListener, or this cast throws
        // ClassCastException.
        host = (SavedChatsListener) contextRef.get();
    }

    @Override
    public final void z(Bundle savedInstanceState) {
        super.z(savedInstanceState);          
    }

    @Override
    public final View A(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_saved, container, false);

        chats = new ArrayList();
        chatsAdapter = new SavedChatsAdapter(this, chats);

        chatsRecyclerView = rootView.findViewById(R.id.chatsRecyclerView);

        Context context = contextRef.get();

        LinearLayoutManager layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        chatsRecyclerView.setLayoutManager(layoutManager);
        chatsRecyclerView.setAdapter(chatsAdapter);
        // Item animations are turned off, so the clear-then-reload in fetchChats does not animate
        // every row.
        chatsRecyclerView.setItemAnimator(null);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new AdapterHolder(this, 27));

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public final void L(View view) {
        StartActivityForResult signInLauncherContract = new StartActivityForResult();            
        // The launcher is registered here, once the view exists, and before fetchUserOrSignIn can
        // need it.
        signInLauncher = P(new SavedSignInCallback(this, 19), signInLauncherContract);
    }

    @Override
    public final void H() {
        M = true;

        if (prefs != null) {
            String username = prefs.getString("username", null);
            String password = prefs.getString("password", null);

            // A stored username and password skip the Google check and go straight to the user
            // lookup.
            if (username != null && password != null) {
                fetchUserOrSignIn();
                return;
            }
        }

        // Check for an existing Google sign-in
        SignInOptionsBuilder signInBuilder = new SignInOptionsBuilder(GoogleSignInOptions.s);
        signInBuilder.requestId();

        // Add the extra scope
        signInBuilder.scopes.add(GoogleSignInOptions.t);

        signInOptions = signInBuilder.build();

        Context context = contextRef.get();
        d_2.m(signInOptions);
        GoogleSignInClient gsiClient = new GoogleSignInClient(context, signInOptions);
        Task<GoogleSignInAccount> task = gsiClient.silentSignIn();

        // An unfinished or failed silent sign-in is handled asynchronously by ResponseDispatcher,
        // so account data is read below only from a task that has succeeded.
        if (!task.isSuccessful()) {
            task.addOnCompleteListener(new ResponseDispatcher(this, 2));
            return;
        }

        if (contextRef == null || contextRef.get() == null) return;

        GoogleSignInAccount account = task.getResult();
        String userId = prefs.getString("userId", null);
        String providerId = prefs.getString("providerId", null);

        // The saved provider id must match this Google account, without regard to case, before the
        // chats are refreshed without a new lookup. Any mismatch or missing id goes through the
        // user lookup.
        if (userId != null && providerId != null && providerId.equalsIgnoreCase(account.b)) {
            if (contextRef != null && contextRef.get() != null)
            ((Activity) contextRef.get()).runOnUiThread(new RefreshRunnable(this, 5));
            return;
        }

        fetchUserOrSignIn();
    }

    @Override
    public final void B() {
        M = true;
        // After the context is cleared, fetchUserOrSignIn takes the sign-in branch and fetchChats
        // returns early.
        if (contextRef != null) contextRef.clear();
    }

    @Override
    public final void D() {
        M = true;
        if (contextRef != null) contextRef.clear();
        host = null;
    }

    public final void fetchUserOrSignIn() {
        if (contextRef != null && contextRef.get() != null) {

            // The device's ANDROID_ID is used as the query key for the user record. It is sent as
            // a URL query parameter.
            String androidId = Settings.Secure.getString(contextRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);

            // Get user data for this android id
            final String BASE_URL = "https://api.backend.example/production/api/user";

            UrlBuilder builder = HttpUrl.parse(BASE_URL).newBuilder();

            builder.addQueryParameter("androidId", androidId);

            HttpUrl url = builder.build();

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(url.url);
            HttpRequest request = requestBuilder.build();

            if (apiClient == null) {
                HttpClientBuilder clientBuilder = new HttpClientBuilder();

                clientBuilder.setTimeUnit(TimeUnit.MILLISECONDS);

                clientBuilder.authInterceptor = new AuthInterceptor(contextRef.get());

                apiClient = new HttpClient(clientBuilder);
            }

            apiClient.newCall(request).enqueue(new SavedChatCallback(this, 0));
        } else {
            // This branch runs only when the context is gone. It removes the stored ids and starts
            // sign-in again, but only if prefs and the launcher exist.
            if (l() != null) {
                // Clear the stored ids and launch sign in
                if (prefs != null && signInLauncher != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("userId");
                    editor.remove("providerId");
                    editor.apply();

                    Intent intent = new Intent(l(), SignInActivity.class);
                    signInLauncher.launch(intent);
                }
            }
        }
    }

    /**
     * Clears the list and notifies the adapter before the request, so old chats are not shown
     * while the new ones load. SavedChatCallback with code 1 fills the list in again.
     */
    public final void fetchChats() {
        if (contextRef == null || contextRef.get() == null) return;

        if (chats != null && chatsAdapter != null) {
            chats.clear();
            chatsAdapter.a.b();

            if (apiClient == null) {
                HttpClientBuilder clientBuilder = new HttpClientBuilder();

                clientBuilder.setTimeUnit(TimeUnit.MILLISECONDS);

                clientBuilder.authInterceptor = new AuthInterceptor(contextRef.get());

                apiClient = new HttpClient(clientBuilder);
            }

            new CompletableFuture<>();

            // Get user's chats
            HttpUrl url = HttpUrl.parse("https://api.backend.example/production/api/chats").newBuilder().build();

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(url.url);
            HttpRequest request = requestBuilder.build();

            apiClient.newCall(request).enqueue(new SavedChatCallback(this, 1));
        }
    }

}
