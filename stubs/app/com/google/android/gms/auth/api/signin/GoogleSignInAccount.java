/*
 * Stand-in for play-services-auth's account (see GoogleSignIn). Its ID token is an unsigned JWT
 * naming the account's id and e-mail, which the stand-in backend in stubs/server accepts.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    private static final String PREFS = "google_sign_in_stand_in";
    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    static GoogleSignInAccount forEmail(String email) {
        String id = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
        return new GoogleSignInAccount(id, email);
    }

    static GoogleSignInAccount load(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(prefs.getString("id", null), email);
    }

    void save(Context context) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("id", id).putString("email", email).apply();
        }
    }

    static void forget(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * This stub always returns an unsigned token with an empty signature part, unlike the library,
     * which returns a Google-signed token and null unless one was requested.
     */
    public String getIdToken() {
        return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                + part("{\"sub\":" + JSONObject.quote(id) + ",\"email\":" + JSONObject.quote(email) + "}") + ".";
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
