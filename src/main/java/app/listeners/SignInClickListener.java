/*
 * Handles the developer sign-in screen buttons. Action 0 closes the screen. Any other action
 * checks that both fields are filled, then starts DeveloperSignInTask on a new thread with the
 * entered credentials and the auth endpoint.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import store.dynamicapps.aimaven.SignInDeveloperActivity;
import okhttp3.HttpUrl;

public final class SignInClickListener implements View.OnClickListener {
    public final int action;
    public final SignInDeveloperActivity activity;

    public SignInClickListener (SignInDeveloperActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            default:
                // TextView.length() is the character count, so an empty field shows a toast and
                // stops before any request is made.
                if (activity.usernameInput.length() == 0 || activity.passwordInput.length() == 0) {
                    Toast.makeText(activity, "Username and Password must be filled out.", Toast.LENGTH_SHORT).show();
                    return;
                }
                String email = activity.usernameInput.getText().toString();
                String password = activity.passwordInput.getText().toString();

                HttpUrl url = HttpUrl.get("https://api.service.example/production/api/auth");

                // Network work runs on its own thread, off the UI thread; the code 6 is passed
                // through to DeveloperSignInTask.
                Thread io = new Thread(new DeveloperSignInTask(activity, url, email, password, 6));
                io.start();
            
        }
    }
}
