/*
 * Shows a form for a username and a password and hands the back button and the login button to
 * SignInClickListener with codes 0 and 1. prefs opens the same "data" file from which the other
 * sign-in screens read "username" and "password".
 */
package store.dynamicapps.aimaven;

import app.listeners.SignInClickListener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class SignInDeveloperActivity extends AppCompatActivity {
    public WeakReference<Activity> activityRef;
    public MaterialToolbar toolbar;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_developer);

        activityRef = new WeakReference<>(this);

        // Initialize Views
        toolbar = findViewById(R.id.devSignInPageToolbar);
        // Code 0 is bound to the navigation button and code 1 to the login button below; both
        // listeners receive this activity.
        toolbar.setNavigationOnClickListener(new SignInClickListener(this, 0));
        toolbar.setNavigationContentDescription("Back button");

        usernameInput = findViewById(R.id.usernameInput);
        passwordInput = findViewById(R.id.passwordInput);

        // Initialize SharedPreferences
        prefs = getSharedPreferences("data", MODE_PRIVATE);

        // Set up the login button listener
        LinearLayoutCompat loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new SignInClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (activityRef != null) {
            // Clearing the reference lets anything still holding activityRef see null once the
            // screen is destroyed.
            activityRef.clear();
        }
    }
}
