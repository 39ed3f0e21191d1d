package de.welvitor.car2share.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.welvitor.car2share.activities.views.LoginActivity;
import de.welvitor.car2share.models.Token;

/**
 * Stores the login token and the last e-mail in shared preferences, and keeps Token's shared
 * instance in step with the stored token.
 */
public class SessionManager {
    private static final String PREF_NAME = "car2shareSession";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LAST_EMAIL = "lastEmail";

    private Context context;
    private SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (Token.instance == null) {
            Token.setInstance(getUserToken());
        }
    }

    public void createLoginSession(Token token) {
        pref.edit().putString(KEY_TOKEN, new Gson().toJson(token))
                .putString(KEY_LAST_EMAIL, token.user.email).commit();
        Token.setInstance(token);
    }

    /**
     * Null when logged out.
     */
    public Token getUserToken() {
        return new Gson().fromJson(pref.getString(KEY_TOKEN, null), Token.class);
    }

    public boolean isLoggedIn() {
        return pref.contains(KEY_TOKEN);
    }

    public String getLastEmail() {
        return pref.getString(KEY_LAST_EMAIL, null);
    }

    /**
     * Clears the session but keeps the last e-mail, then opens the login screen as a new task.
     */
    public void logoutUser() {
        pref.edit().remove(KEY_TOKEN).commit();
        Token.setInstance(null);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
