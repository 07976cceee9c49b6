package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.Util;
import store.dynamicapps.aimaven.DataControlsActivity;

/**
 * This class represents a dialog click listener for close delete operation
 * or exit operation.
 *
 */
public final class ClearChatsClickListener implements DialogInterface.OnClickListener {
    /**
     * An instance of the holder for the calling activity.
     */
    public final AccountActionHandler holder;
    /**
     * A flag that determines which action to perform.
     */
    public final int mode;

    /**
     * The constructor initializes the listener.
     * @param mode A flag that determines which action to perform.
     * @param holder An instance of the holder for the calling activity.
     */
    public ClearChatsClickListener(final AccountActionHandler holder, final int mode) {
        super();
        this.mode = mode;
        this.holder = holder;
    }

    /**
     * The method that is called when a dialog's interface is triggered.
     * @param dialog This is the instance of the dialog that was propagated in.
     * @param which The chosen option that was pressed for this dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, final int which) {
        // Mode 0 only hides the loading indicator; every other mode sends the delete request for
        // all chats.
        switch(mode) {
            // Mode 0 ignores which button was pressed and leaves the dialog untouched.
            case 0 -> DataControlsActivity.setLoading(holder.activity,false);
            default -> {
                // The delete is skipped when the activity's weak reference is missing or cleared,
                // so nothing is shown and no request is sent.
                if(holder.activity.activityRef != null && holder.activity.activityRef.get() != null) {
                    //Show the loading dialog
                    DataControlsActivity activity = holder.activity;
                    // The loading indicator is switched on here, before the request thread starts,
                    // so it is already visible while the call runs.
                    DataControlsActivity.setLoading(activity,true);

                    //Setup the API endpoint
                    HttpUrl url = HttpUrl.parse("https://api.chatservice.example/production/api/chats").newBuilder()
                            .build();

                    //Build the request
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    // DELETE is sent with the shared empty body, and the endpoint has no query
                    // parameters.
                    builder.method("DELETE",Util.EMPTY_REQUEST);
                    Request request = builder.build();

                    // The API client is a static on DataControlsActivity, made once with the auth
                    // authenticator and reused by later calls.
                    if (DataControlsActivity.apiClient == null) {
                        // The client keeps OkHttp's defaults except for the read timeout and the
                        // authenticator set below.
                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        // A read timeout of zero disables it in OkHttp, so a slow response keeps
                        // the worker thread waiting instead of failing with a timeout.
                        clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS);

                        //Add the authenticator to your header request headers.
                        clientBuilder.authenticator(new ApiAuthenticator(((Context) activity.activityRef.get()).getApplicationContext()));

                        //Instantiate the API client
                        DataControlsActivity.apiClient = clientBuilder.build();
                    }

                    //Send the request
                    new Thread(new LoadOrDeleteTask(this, request, dialog, 7)).start();
                }
            }
        }
    }
}
