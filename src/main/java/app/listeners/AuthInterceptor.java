package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

public final class AuthInterceptor implements y8.b_2 {

    public final Context context;

    public SharedPreferences prefs;

    public AuthInterceptor(Context context) {
        this.context = context;

        if (context != null) {
            this.prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        }
    }

    @Override
    public p6.b_2 a(y8.c0_2 route, y8.z_2 response) {

        /* =========================
           First: check SharedPreferences
           ========================= */

        if (prefs != null) {
            String username = prefs.getString("username", null);
            String password = prefs.getString("password", null);

            if (username != null && password != null) {
                String credentials =
                        a2.c_2.m(
                                Base64.encodeToString(username.getBytes(), Base64.DEFAULT).trim(),
                                ":",
                                Base64.encodeToString(password.getBytes(), Base64.DEFAULT).trim()
                        );

                p6.b_2 request = response.a;

                y8.w_2 builder = new y8.w_2(request);
                builder.b("Authorization", "Bearer " + credentials);
                return builder.a();
            }
        }

        /* =========================
           Second: Google Sign-In token
           ========================= */

        n3.a_2 optionsBuilder = new n3.a_2(GoogleSignInOptions.s);
        optionsBuilder.b();
        ((Set) optionsBuilder.h).add(GoogleSignInOptions.t);
        GoogleSignInOptions gso = optionsBuilder.a();

        try {
            q3.a_2 client =
                    new q3.a_2(context, gso);

            Task task =
                    client.c();

            CompletableFuture future =
                    new CompletableFuture<>();

            if (task.isSuccessful()) {
                future.complete(
                        ((GoogleSignInAccount)
                                task.getResult()).c
                );
            } else {
                task.addOnCompleteListener(new m1.p1_2(this, future));
            }

            // Blocks until the token is returned
            String token = (String) future.get();

            p6.b_2 request = response.a;

            y8.w_2 builder = new y8.w_2(request);
            builder.b("Authorization", "Bearer " + token);
            return builder.a();

        } catch (Exception e) {
            return null;
        }
    }
}
