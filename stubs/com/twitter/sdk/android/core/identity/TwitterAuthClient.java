// Stands in for the Twitter Kit's TwitterAuthClient: authorize answers, on the main thread, with the
// failure "request was canceled", unless a test's own call (setTestAccount) gave it an account, which
// then signs in; requestEmail answers that account's e-mail.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static TwitterSession testAccount;
    private static String testEmail;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TwitterAuthClient(TwitterAuthConfig authConfig) {
    }

    /** Test hook: the next authorizations sign in as this account; null goes back to cancelling. */
    public static synchronized void setTestAccount(long userId, String userName, String email) {
        testAccount = userName == null ? null : new TwitterSession(userId, userName);
        testEmail = email;
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession account;
        synchronized (TwitterAuthClient.class) {
            account = testAccount;
        }
        handler.post(() -> {
            if (account == null) {
                callback.failure(new TwitterException("Authorization failed, request was canceled."));
            } else {
                callback.success(new Result<>(account));
            }
        });
    }

    public void requestEmail(final TwitterSession session, final Callback<String> callback) {
        final String email;
        synchronized (TwitterAuthClient.class) {
            email = testAccount != null && testAccount.getUserId() == session.getUserId() ? testEmail : null;
        }
        handler.post(() -> {
            if (email == null) {
                callback.failure(new TwitterException("No e-mail for this account."));
            } else {
                callback.success(new Result<>(email));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
