// Stands in for the Facebook login SDK's LoginManager: a login answers, on the main thread, cancelled,
// unless a test's own call (setTestAccount) gave it an account, which then signs in (token and profile).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private static Profile testAccount;

    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: the next logins sign in as this account; null goes back to cancelling. */
    public static synchronized void setTestAccount(String id, String name, String email) {
        testAccount = id == null ? null : new Profile(id, name, email);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
        this.callbackManager = callbackManager;
    }

    @SuppressWarnings("unchecked")
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager manager = callbackManager;
        final Profile account;
        synchronized (LoginManager.class) {
            account = testAccount;
        }
        // Answers at once, ignoring activity and permissions; the SDK shows a login screen and
        // answers through onActivityResult.
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> callback = manager == null ? null : (FacebookCallback<LoginResult>) manager.getLoginCallback();
            if (account == null) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), account.getId());
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(account);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
